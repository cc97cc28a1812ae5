/*
 * Pages through the day list. Each GET sends time, order, fileType and a fixed limit of 20 with a
 * uid header. unpack appends the items to albumDocs, sets isEnd and moves time forward, so reusing
 * one instance fetches the next page.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.util.Log;

import com.obsavio.album.AlbumDoc;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDayListRH extends OkHttpRequestBuilder {

	public List<AlbumDoc> albumDocs;
	public int time;
	public int order;
	public int fileType;
	public boolean isEnd;
	String uid;

	public RouteDayListRH(Context context, int time, int order, int fileType, String uid) {
		super(context);
		this.albumDocs = new ArrayList<>();
		this.time = time;
		this.order = order;
		this.fileType = fileType;
		this.uid = uid;
	}

	@Override
	protected void unpack(String result) throws JSONException {
		Log.d("1", "RouteDayListRH:  result = " + result);
		JSONObject obj = new JSONObject(result);
		int end = getInt(obj, "end");
		// Any non-zero end, not only 1, marks the last page.
		if (end == 0) {
			isEnd = false;
		} else {
			isEnd = true;
		}
		
		// A missing or null list leaves albumDocs and time unchanged.
		if (!obj.isNull("list")) {
			JSONArray arr = obj.getJSONArray("list");
			AlbumDoc ad = null;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				ad = new AlbumDoc();
				ad.setJson(item);
				// docId is rebuilt from the parsed docId joined with the index. For example, docId
				// "a" at index 0 gives "a0", whose hashCode 3055 becomes "3055".
				ad.docId = String.valueOf(String.valueOf(ad.docId + i).hashCode());
				albumDocs.add(ad);
				// the last item's time is the cursor for the next page
				if (i == arr.length() - 1) {
					time = ad.time;
				}
			}
		}
	}

	@Override
	protected String getUrl() {
		return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/system/browse-day-list?time=%d&order=%d&limit=%d&fileType=%d", time, order, 20, fileType);
	}

	@Override
	protected String getBody() {
		return null;
	}

	@Override
	protected Map<String, String> getHeaders() {
		headers = new HashMap<String, String>();
		headers.put("uid", uid);
		return headers;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

}
