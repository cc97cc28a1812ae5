/*
 * Deletes device images named in a POST JSON body as comma-separated paths.
 * FileMgr.deletePicCursor selects the matching rows. For each row whose file exists, the file is
 * deleted from disk and its MediaStore image row is removed by _data. An "act.home_upload"
 * broadcast then goes out and a success result is returned. Without external storage, nothing is
 * deleted and no response is written.
 */
package com.obsavio.server;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obsavio.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

// 公共   删图接口   fileIds : 照片路径，逗号分隔
public class AndServerSysDeletePicHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        String args = HttpRequestParser.getContentForPost(request);
        String[] realFilePathArray = new String[0];
        try {
            JSONObject jsonObject = new JSONObject(args);
            String fileIds = jsonObject.getString("fileIds");
            realFilePathArray = fileIds.split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (FileMgr.isExistSDCard()) {

            ContentResolver cr = context.getContentResolver();
            Cursor cursor = FileMgr.deletePicCursor(cr, realFilePathArray);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                // The MediaStore row is removed only when the file was present; rows whose file is
                // already gone are not touched.
                if(new File(path).exists()) {
                    (new File(path)).delete();
                    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
                }
            }
            // The broadcast is sent even when no file was deleted.
            Intent intent = new Intent("act.home_upload");
            context.sendBroadcast(intent);
            cursor.close();
            response(200, setResultOK().toString(), httpResponse);
        }
    }
}
