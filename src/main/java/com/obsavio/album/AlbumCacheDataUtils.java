/*
 * Process-wide cache of album day lists; init must run before get returns an instance. Each fetch
 * method sends a request handler through OkHttpUtils. On success, it stores the handler's
 * albumDocs and isEnd flag, keyed first by albumType and then by uid or folder id. Every success
 * replaces the whole inner map for that albumType, so only the latest id per type is kept. timeMap
 * records folder fetch times so repeated folder loads can be throttled.
 */
package com.obsavio.album;

import android.content.Context;

import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.RouteDayListRH;
import com.obsavio.requestbuild.SharedAlbumDayRH;
import com.obsavio.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AlbumCacheDataUtils {
	public Map<Integer, Map<String, List<AlbumDoc>>> dataRouteMap = new HashMap<>();
	public Map<Integer, Map<String, Boolean>> endRouteMap = new HashMap<>();
	public Map<String, Long> timeMap = new HashMap<>();
	private static volatile AlbumCacheDataUtils mInstance;

	private AlbumCacheDataUtils() {
	}

	/**
	 * Creates the instance on the first call; later calls keep the existing one.
	 */
	public static void init() {
		if (mInstance == null) {
			mInstance = new AlbumCacheDataUtils();
		}
	}

	/**
	 * Returns null until init has been called.
	 */
	public static AlbumCacheDataUtils get() {
		return mInstance;
	}

	public void getRouteDayData(final Context mContext, String uid, final int albumType, final int fileType) {
		final String id = uid;
		final RouteDayListRH rh = new RouteDayListRH(mContext, 0, 0, fileType, uid);
		OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {

			@Override
			public void onError(Call call, IOException e) {
				LogUtils.d("error ");
			}

			@Override
			public void onSuccess(Call call, Response response) {
				// A new single-entry map replaces any earlier one for this albumType, which drops
				// entries cached under other ids.
				Map<String, Boolean> bMap = new HashMap<>();
				bMap.put(id, rh.isEnd);
				endRouteMap.put(albumType, bMap);
				Map<String, List<AlbumDoc>> map = new HashMap<>();
				map.put(id, rh.albumDocs);
				dataRouteMap.put(albumType, map);
			}
		}, "", false);
	}

	public void getFolderDayData(final Context mContext, final String folderId, final int albumType, final int fileType, boolean isLimitTime) {
		final long currentTime = System.currentTimeMillis();
		// skip reloading a folder fetched within the last minute
		if (isLimitTime) {
			// Example: a folder fetched at 100000 ms is skipped on a call at 159999 (a difference
			// of 59999, below 60000). A call at 160000 sends the request again.
			if (timeMap.containsKey(folderId)) {
				if ((currentTime - timeMap.get(folderId)) < 60 * 1000) {
					return;
				}
			}
		}
		final SharedAlbumDayRH rh = new SharedAlbumDayRH(mContext, 0, 0, fileType, folderId);
		OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {

			@Override
			public void onError(Call call, IOException e) {
			}

			@Override
			public void onSuccess(Call call, Response response) {
				Map<String, Boolean> bMap = new HashMap<>();
				bMap.put(folderId, rh.isEnd);
				endRouteMap.put(albumType, bMap);
				Map<String, List<AlbumDoc>> map = new HashMap<>();
				map.put(folderId, rh.albumDocs);
				dataRouteMap.put(albumType, map);
				// The time is recorded only on success, and it is the time captured before
				// sending. A failed request therefore does not throttle the next call.
				timeMap.put(folderId, currentTime);
			}
		}, "", false);
	}

}
