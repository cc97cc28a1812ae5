/*
 * Zips device files listed in a POST JSON body as comma-separated paths, for a later download. The
 * paths are matched through FileMgr.deletePicCursor and the _data path of each returned row is
 * collected. FileMgr.makeZip writes them to the disk cache root under a key derived from the
 * current time in milliseconds. The reply carries that key, which AndServerSysDownLoadHandler
 * takes to stream and then remove the zip.
 */
package com.obsavio.server;

import android.content.ContentResolver;
import android.database.Cursor;

import com.obsavio.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

// 公共  下载接口     获取 文件 的cursor
public class AndServerSysDownLoadInfoHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        String args = HttpRequestParser.getContentForPost(request);
        String[] realFilePathArray = new String[0];
        List<String> pathArr = new ArrayList<>();
        String key;
        try {
            JSONObject jsonObject = new JSONObject(args);
            String fileIds = jsonObject.getString("fileIds");
            realFilePathArray = fileIds.split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (FileMgr.isExistSDCard()) {
            ContentResolver cr = context.getContentResolver();
            // This is the same row lookup the delete handler uses; only paths it returns are
            // zipped, so unknown paths drop out silently.
            Cursor cursor = FileMgr.deletePicCursor(cr, realFilePathArray);
            while (cursor.moveToNext()){
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                pathArr.add(path);
            }
            cursor.close();
            long time = System.currentTimeMillis();

            // The key is the decimal hashCode of the millisecond string and may be negative, for
            // example starting with "-", which AndServerSysDownLoadHandler still accepts as a
            // plain name.
            key = String.valueOf(String.valueOf(time).hashCode());
            String fileName = FileMgr.getDiskFileCacheDir(context, "") + File.separator + key;
            boolean result = FileMgr.makeZip(pathArr, fileName);
            // Without external storage, or when makeZip fails, no response body is written.
            if(result){
                response(200, getJsonObj(key), httpResponse);
            }
        }
    }

    private String getJsonObj(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
