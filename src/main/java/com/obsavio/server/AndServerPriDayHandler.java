/*
 * Lists the privacy album's documents for the password sent as privPw. Each cursor row becomes a
 * SYSDay entry with file id, time, type, duration and pixel size, but only when its file exists
 * under the user's privacy directory for that password; the entries are then serialized as
 * albumDocList with idS and idE fixed at -1. The list is a field reused across requests and
 * cleared at the start of each one.
 */
package com.obsavio.server;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.system.SYSDay;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPriDayHandler extends AndServerBaseHandler {

    private List<SYSDay> sysDays = new ArrayList<>();

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        sysDays.clear();
        String pwd =HttpRequestParser.parse(request).get("privPw");
        Cursor cursor = handler.getCursor(pwd);
        AlbumDoc doc;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so decodeFile fills outWidth and outHeight without loading
        // pixels.
        options.inJustDecodeBounds = true;
        SYSDay sysDay;
        while (cursor.moveToNext()){
            doc =handler.getDayDocByCursor(cursor,pwd);
            sysDay = new SYSDay();
            sysDay.fileId =doc.detailPic.url;
            sysDay.time =doc.time;
            // Document type 3 is reported as video (fileType 1) with its duration; any other type
            // as a picture (fileType 0).
            if(doc.type==3){
                sysDay.fileType = 1;
                sysDay.duration = doc.duration;
            }else {
                sysDay.fileType = 0;
            }
            String path = FileMgr.getPrivacyAlbumDocDir(this.context,GlobalXUtil.get().getUserId(this.context),pwd)
                    +File.separator+doc.detailPic.url;
            // Rows whose file is absent on disk are left out of the reply.
            if(new File(path).exists()){
                BitmapFactory.decodeFile(path,options);
                sysDay.width = options.outWidth;
                sysDay.height = options.outHeight;
                sysDays.add(sysDay);
            }
        }
        cursor.close();
        response(200,getJSON(),response);
    }

    private String getJSON() {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (SYSDay sysDay : sysDays) {
                JSONObject childObject = new JSONObject();
                childObject.put("fileId",sysDay.fileId);
                childObject.put("time",sysDay.time);
                childObject.put("width",sysDay.width);
                childObject.put("height",sysDay.height);
                childObject.put("fileType",sysDay.fileType);
                // Duration is divided by 1000 with integer division, e.g. 5400 becomes 5.
                childObject.put("duration",sysDay.duration/1000L);
                array.put(childObject);
            }
            object.put("albumDocList",array);
            object.put("idE",-1);
            object.put("idS",-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
