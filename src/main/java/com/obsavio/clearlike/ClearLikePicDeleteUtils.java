/*
 * Removes a photo, matched by path, from the identified groups held by the ClearLikePicData
 * singleton; the AlbumDoc overload also deletes its cache row first. Both walk every time and
 * every group and remove at most one matching doc per group.
 */
package com.obsavio.clearlike;

import com.obsavio.album.AlbumDoc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearLikePicDeleteUtils {
	public static void deleteImg(AlbumDoc albumDoc) {
		ClearLikePicData.get().deleteClearPicData(albumDoc.detailPic.url);
		// 先把识别的像片删掉
		Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> mapIterator = ClearLikePicData.get().mapClearedPicIdentify.entrySet().iterator();
		while(mapIterator.hasNext()) {
			Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> integerMapEntry = mapIterator.next();
			Map<Integer, List<AlbumDoc>> integerListMap = integerMapEntry.getValue();
			Iterator<Map.Entry<Integer, List<AlbumDoc>>> integerListMapIterator = integerListMap.entrySet().iterator();
			while(integerListMapIterator.hasNext()) {
				Map.Entry<Integer, List<AlbumDoc>> entry = integerListMapIterator.next();
				List<AlbumDoc> albumDocList = entry.getValue();
				for (AlbumDoc albumDoc1 : albumDocList) {
					if (albumDoc1.detailPic.url.equals(albumDoc.detailPic.url)) {
						// Breaking right after remove keeps the for-each loop from continuing over
						// the list it just changed; groups left empty stay in the map, and
						// clearLikeAlbumDocs is not rebuilt here.
						albumDocList.remove(albumDoc1);
						break;
					}
				}
			}
		}
	}
	/**
	 * Same walk as the AlbumDoc overload, but the cache row is left in place.
	 */
	public static void deleteImg(String url) {
		// 先把识别的像片删掉
		Iterator<Map.Entry<Integer, Map<Integer, List<AlbumDoc>>>> mapIterator = ClearLikePicData.get().mapClearedPicIdentify.entrySet().iterator();
		while(mapIterator.hasNext()) {
			Map.Entry<Integer, Map<Integer, List<AlbumDoc>>> integerMapEntry = mapIterator.next();
			Map<Integer, List<AlbumDoc>> integerListMap = integerMapEntry.getValue();
			Iterator<Map.Entry<Integer, List<AlbumDoc>>> integerListMapIterator = integerListMap.entrySet().iterator();
			while(integerListMapIterator.hasNext()) {
				Map.Entry<Integer, List<AlbumDoc>> entry = integerListMapIterator.next();
				List<AlbumDoc> albumDocList = entry.getValue();
				for (AlbumDoc albumDoc1 : albumDocList) {
					if (albumDoc1.detailPic.url.equals(url)) {
						albumDocList.remove(albumDoc1);
						break;
					}
				}
			}
		}
	}
}
