/*
 * Groups similar pictures stored under one identify-time key, running the work synchronously as
 * soon as the object is constructed. run collects the picture URLs listed for that key in
 * ClearLikePicData's mapClearLikePic, passes them to OpenCVHelper.getFromPc, and hands the
 * returned JSON text to setMapClearPicTime. Every group is written to the database through
 * ClearLikePicData. Only groups with two or more pictures also tag their AlbumDoc objects and are
 * filed in mapClearPicTime. run then passes the group count, or -1, to finish, whose body is empty
 * here.
 */
package com.obsavio.clearlike;

import android.util.Log;

import com.obsavio.OpenCVHelper;
import com.obsavio.album.AlbumDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyPic {

    /**
     * Key used both to read mapClearLikePic and to write mapClearPicTime and the database rows.
     */
    private int identifyTime;

    public IdentifyPic(int identifyTime) {
        this.identifyTime = identifyTime;
        // run executes on the constructing thread, so the constructor returns only after
        // identification and all database writes have finished.
        run();
    }

    public void run() {
        // Stays -1 only when no list exists for the key. If an exception occurs after the key
        // check, the value is 0, because the addition below never completes.
        int length = -1;
        try {
            if (ClearLikePicData.get().mapClearLikePic.containsKey(identifyTime)) {
                length = 0;
                // The URLs keep the list's order, so position i in the array matches position i in
                // the list.
                String[] imgPath = new String[ClearLikePicData.get().mapClearLikePic.get(identifyTime).size()];
                for (int i = 0; i < ClearLikePicData.get().mapClearLikePic.get(identifyTime).size(); i++) {
                    AlbumDoc albumDoc = ClearLikePicData.get().mapClearLikePic.get(identifyTime).get(i);
                    imgPath[i] = albumDoc.detailPic.url;
                }
                Log.i("ss", "run:   start");
                // Since length was just set to 0, the sum is simply the number of groups with two
                // or more pictures.
                length = length + setMapClearPicTime(OpenCVHelper.getFromPc(imgPath, 5.0, 0.2), ClearLikePicData.get().mapClearLikePic.get(identifyTime), identifyTime);
            }
        } catch (Exception e) {
            // Any exception is swallowed here, so finish still runs with whatever length holds.
            e.printStackTrace();
        }

        finish(length, identifyTime);
    }

    public void finish(int length, int identifyTime) {

    }

    /**
     * 按识别结果把图片分组存入map和数据库，返回含两张及以上图片的组数
     */
    private int setMapClearPicTime(String identifyStr, List<AlbumDoc> albumDocs, int time) {
        int length = 0;
        try {
            // The result must be an array of arrays of objects with imgPath and score; the outer
            // index i becomes the group id. Example: [[a],[b,c]] stores a as group 0 in the
            // database only, while b and c become group 1 and the method returns 1.
            JSONArray array = new JSONArray(identifyStr);
            for (int i = 0; i < array.length(); i++) {
                JSONArray itemArray = array.getJSONArray(i);
                // Single-picture groups, and empty ones, skip both the AlbumDoc tagging and
                // mapClearPicTime.
                if (itemArray.length() < 2) {
                    for (int j = 0; j < itemArray.length(); j++) {
                        JSONObject obj = itemArray.getJSONObject(j);
                        String imgPath = obj.getString("imgPath");
                        double score = obj.getDouble("score");
                        ClearLikePicData.get().insertClearPicData(time, i, imgPath, score);
                    }
                } else {
                    length++;
                    for (int j = 0; j < itemArray.length(); j++) {
                        JSONObject obj = itemArray.getJSONObject(j);
                        String imgPath = obj.getString("imgPath");
                        double score = obj.getDouble("score");

                        // Matching is by exact URL equality. A path with no matching AlbumDoc
                        // still reaches the database below, and every AlbumDoc sharing that URL is
                        // tagged and added.
                        for (AlbumDoc albumDoc : albumDocs) {
                            if (albumDoc.detailPic.url.equals(imgPath)) {
                                albumDoc.identifyType = i;
                                albumDoc.score = score;
                                // Creates the per-time map and the per-group list on first use,
                                // then appends to them.
                                if (ClearLikePicData.get().mapClearPicTime.containsKey(time)) {
                                    if (ClearLikePicData.get().mapClearPicTime.get(time).containsKey(i)) {
                                        ClearLikePicData.get().mapClearPicTime.get(time).get(i).add(albumDoc);
                                    } else {
                                        List<AlbumDoc> albumDocList = new ArrayList<AlbumDoc>();
                                        albumDocList.add(albumDoc);
                                        ClearLikePicData.get().mapClearPicTime.get(time).put(i, albumDocList);
                                    }
                                } else {
                                    Map<Integer, List<AlbumDoc>> map = new HashMap<Integer, List<AlbumDoc>>();
                                    List<AlbumDoc> albumDocList = new ArrayList<AlbumDoc>();
                                    albumDocList.add(albumDoc);
                                    map.put(i, albumDocList);
                                    ClearLikePicData.get().mapClearPicTime.put(time, map);
                                }
                            }
                        }

                        // The delete by path runs before the insert, so it cannot remove the row
                        // written next. Single-picture groups never call it.
                        ClearLikePicData.get().deleteClearPicData(imgPath);
                        ClearLikePicData.get().insertClearPicData(time, i, imgPath, score);

                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops parsing at that point. Groups already handled stay in the map
            // and the database, and their count is still returned.
            e.printStackTrace();
        }
        Log.i("leng", "每组识别的length === :  + " + length);
        return length;
    }
}
