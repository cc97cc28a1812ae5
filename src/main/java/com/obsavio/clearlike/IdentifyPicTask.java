/*
 * Runs the same picture grouping as a Thread and reports the result through an Android Handler
 * rather than a callback. Nothing runs until the caller starts the thread. run then builds the URL
 * list for the identify-time key, sends it to OpenCVHelper.getFromPc, and groups the JSON result
 * through setMapClearPicTime into ClearLikePicData's map and database. Afterwards it posts a
 * Message, but only when a handler was given and GlobalXUtil.get().getIdentify() returns true. It
 * shares the ClearLikePicData singleton state with any other caller doing the same work.
 */
package com.obsavio.clearlike;

import android.os.Handler;
import android.os.Message;

import com.obsavio.OpenCVHelper;
import com.obsavio.album.AlbumDoc;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyPicTask extends Thread {

    /**
     * Key into mapClearLikePic for reading and into mapClearPicTime for writing.
     */
    private int identifyTime;

    /**
     * May be null; in that case the result is computed and stored, but nobody is told.
     */
    private Handler handler;

    public IdentifyPicTask(int identifyTime, Handler handler) {
        this.identifyTime = identifyTime;
        this.handler = handler;
    }

    @Override
    public void run() {
        // -1 reaches the message only when the key has no list. An exception after the key check
        // leaves 0.
        int length = -1;
        try {
            if (ClearLikePicData.get().mapClearLikePic.containsKey(identifyTime)) {
                length = 0;
                String[] imgPath = new String[ClearLikePicData.get().mapClearLikePic.get(identifyTime).size()];
                for (int i = 0; i < ClearLikePicData.get().mapClearLikePic.get(identifyTime).size(); i++) {
                    AlbumDoc albumDoc = ClearLikePicData.get().mapClearLikePic.get(identifyTime).get(i);
                    imgPath[i] = albumDoc.detailPic.url;
                }
                // getFromPc and all database writes run on this worker thread, not on the thread
                // that created the task.
                length = length + setMapClearPicTime(OpenCVHelper.getFromPc(imgPath, 5.0, 0.2), ClearLikePicData.get().mapClearLikePic.get(identifyTime), identifyTime);
            }
        } catch (Exception e) {
            // Exceptions are swallowed so that the message below is still built.
            e.printStackTrace();
        }
        // arg1 carries the group count or -1, arg2 echoes the identify time, and what is always TYPE_AUTO.
        Message msg = new Message();
        msg.arg1 = length;
        msg.arg2 = identifyTime;
        msg.what = ClearLikeListView.TYPE_AUTO;
        // If either condition fails, the grouping still stays in the map and database; only the
        // notification is skipped.
        if (handler != null && GlobalXUtil.get().getIdentify()) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Not called by run; its body is empty.
     */
    public void finish(int length, int identifyTime) {

    }

    /**
     * 按识别结果把图片分组存入map和数据库，返回含两张及以上图片的组数
     */
    private int setMapClearPicTime(String identifyStr, List<AlbumDoc> albumDocs, int time) {
        int length = 0;
        try {
            // Group ids are the outer array indices. Example: [[x],[y,z],[w]] writes x as group 0
            // and w as group 2 to the database only, files y and z under group 1, and returns 1.
            JSONArray array = new JSONArray(identifyStr);
            for (int i = 0; i < array.length(); i++) {
                JSONArray itemArray = array.getJSONArray(i);
                // Groups with fewer than two entries are only written to the database; they never
                // touch AlbumDoc or mapClearPicTime.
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

                        // Scans the whole list for each entry, so every AlbumDoc whose URL equals
                        // the path gets the group id and score.
                        for (AlbumDoc albumDoc : albumDocs) {
                            if (albumDoc.detailPic.url.equals(imgPath)) {
                                albumDoc.identifyType = i;
                                albumDoc.score = score;
                                // Builds the nested map and the group list on first use and
                                // appends on later hits. Existing lists are appended to, not
                                // cleared.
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

                        // The delete by path precedes the insert, so the new row survives it. This
                        // step runs even when no AlbumDoc matched.
                        ClearLikePicData.get().deleteClearPicData(imgPath);
                        ClearLikePicData.get().insertClearPicData(time, i, imgPath, score);

                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure ends processing early; earlier groups remain stored and counted.
            e.printStackTrace();
        }
        return length;
    }
}
