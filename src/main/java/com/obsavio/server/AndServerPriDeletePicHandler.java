/*
 * Deletes privacy-album files named in a POST body holding privPw and a comma-separated fileIds
 * string. It walks every row for that password, compares each row's file id with each requested
 * id, and for a match whose file exists removes the database record and then the file. The reply
 * is a 200 success object whatever was matched.
 */
package com.obsavio.server;

import android.database.Cursor;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPriDeletePicHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String string = HttpRequestParser.getContentForPost(request);
        // If parsing fails before fileIds is read, the array stays empty, so no row matches and
        // success is still returned.
        String[] fileIds = new String[0];
        String password = "";
        try {
            JSONObject object = new JSONObject(string);
            password = object.getString("privPw");
            // Ids are split on commas with no trimming, so "a, b" yields " b" as the second id.
            fileIds = object.getString("fileIds").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cursor cursor = handler.getCursor(password);
        AlbumDoc albumDoc;
        while (cursor.moveToNext()) {
            for (String fileId : fileIds) {
                albumDoc = handler.getDayDocByCursor(cursor, password);
                if (albumDoc.detailPic.url.equals(fileId)) {
                    String path = FileMgr.getPrivacyAlbumDocDir(this.context, GlobalXUtil.get().getUserId(this.context), password) + File.separator + albumDoc.detailPic.url;
                    if (new File(path).exists()) {
                        handler.delete(password,fileId);
                        new File(path).delete();
                    }
                }
            }
        }
        response(200,setResultOK().toString(),response);

    }
}
