/*
 * Builds the home-page timeline of device photos and videos as JSON, sorted by capture time in the
 * requested order, with desc when the parameter is absent. All video rows are read into videoDays
 * first. The image cursor is then walked, and before each existing image every queued video that
 * sorts ahead of it moves into sysDays, so two already-sorted streams merge into one. Videos left
 * after the last image are appended, and getJSON serialises sysDays. Both lists are fields that
 * persist between calls: sysDays is cleared at the start and videoDays is emptied at the end.
 */
package com.obsavio.server;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.obsavio.album.system.SYSDay;
import com.obsavio.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 公共   首页视频  和图片   的cursor   order  desc asc  升序降序
public class AndServerSysDayHandler extends AndServerBaseHandler {
    /**
     * sysDays holds the merged timeline that getJSON reads.
     */
    public List<SYSDay> sysDays = new ArrayList<>();
    /**
     * videoDays is a queue of video entries in cursor order, drained from the front during the
     * merge.
     */
    public List<SYSDay> videoDays = new ArrayList<>();

    @Override
    public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        sysDays.clear();

        Map<String, String> requestParams = HttpRequestParser.parse(httpRequest);
        String order = requestParams.get("order");
        if(TextUtils.isEmpty(order)) order = "desc";
        // Without external storage, neither cursor is read and no response is written.
        if (FileMgr.isExistSDCard()) {

            ContentResolver cr = context.getContentResolver();
            Cursor cursor_v = FileMgr.getVideoCursorHadOrder(cr, order);
            while (cursor_v.moveToNext()) {
                SYSDay sysDay = new SYSDay();
                // datetaken and duration are stored in milliseconds and are divided to seconds;
                // videos get a fixed 200x200 size.
                sysDay.time = cursor_v.getLong(cursor_v.getColumnIndex("datetaken")) / 1000L;
                sysDay.fileType = 1;
                sysDay.duration = cursor_v.getLong(cursor_v.getColumnIndexOrThrow("duration")) / 1000L;
                // The _data path becomes fileId, the value the picture handlers later take to
                // locate the file.
                sysDay.fileId = cursor_v.getString(cursor_v.getColumnIndex("_data"));
                sysDay.width = 200;
                sysDay.height = 200;
                videoDays.add(sysDay);
            }
            cursor_v.close();
            Cursor cursor = FileMgr.getCursorHadOrder(cr, order);
            while (cursor.moveToNext()) {
                String fileId = cursor.getString(cursor.getColumnIndex("_data"));
                // Image rows whose file no longer exists are left out of the timeline.
                if(new File(fileId).exists()) {
                    SYSDay sysDay = new SYSDay();
                    sysDay.time = cursor.getLong(cursor.getColumnIndex("datetaken")) / 1000L;
                    // merge the videos that come before this picture in the order in front of it
                    for (Iterator<SYSDay> it_v = videoDays.iterator(); it_v.hasNext();) {
                        SYSDay videoDay = it_v.next();
                        // Example in desc order: with an image at time 100 and queued videos at
                        // 150, 120 and 90, the videos at 150 and 120 are added and 90 stops the
                        // loop. In either order, a video with the same second as the image comes
                        // after the image.
                        if ("asc".equals(order) ? videoDay.time >= sysDay.time : videoDay.time <= sysDay.time) break;
                        sysDays.add(videoDay);
                        it_v.remove();
                    }
                    sysDay.fileId = cursor.getString(cursor.getColumnIndex("_data"));
                    int fileRealSize = 200;
                    int compressedHeight = 200;
                    try {
                        // width and height come back as strings; if either fails to parse, that
                        // value and any not yet parsed stay at 200.
                        fileRealSize = Integer.valueOf(cursor.getString(cursor.getColumnIndex("width")));
                        compressedHeight = Integer.valueOf(cursor.getString(cursor.getColumnIndex("height")));
                    } catch (Exception e) {

                    }
                    sysDay.width = fileRealSize;
                    sysDay.height = compressedHeight;
                    sysDays.add(sysDay);
                }
            }
            cursor.close();

            // Any remaining videos all sort after the last image, so they are appended in their
            // queue order.
            for (Iterator<SYSDay> it = videoDays.iterator(); it.hasNext();) {
                SYSDay videoDay = it.next();
                sysDays.add(videoDay);
            }
            videoDays.clear();

            response(200, getJSON(), httpResponse);
        }
    }

    private String getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject json;
            for (SYSDay sysDay : sysDays) {
                json = new JSONObject();
                json.put("fileId", sysDay.fileId);
                json.put("time", sysDay.time);
                json.put("width", sysDay.width);
                json.put("height", sysDay.height);
                json.put("fileType", sysDay.fileType);
                json.put("duration", sysDay.duration);
                jsonArray.put(json);
            }
            jsonObject.put("albumDocList", jsonArray);
            // idE and idS are always -1 in this reply.
            jsonObject.put("idE", -1);
            jsonObject.put("idS", -1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
