/*
 * Shared base for the handlers of the phone's local HTTP server: it holds the Android context and
 * the privacy-album data handler set by setContext, and offers helpers for writing a status and
 * string body, building success or error JSON, reading JSON fields with defaults, and checking
 * that a path is a media-store file. setContext must be called before handle, since the helpers
 * use context.
 */
package com.obsavio.server;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obsavio.album.privacy.PrivacyAlbumDataHandler;
import com.yanzhenjie.andserver.RequestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerBaseHandler implements RequestHandler {

    protected Context context;
    protected PrivacyAlbumDataHandler handler;

    public void setContext(Context context, PrivacyAlbumDataHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Subclasses override this; the base version writes nothing to the response.
     */
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {

    }

    /**
     * Whether the phone's media store lists this path as a video (fileType 1) or a picture. Only
     * such files are served by path, so a client cannot read any other file.
     */
    protected boolean isInMediaStore(String path, int fileType) {
        Uri uri = fileType == 1 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The path is passed as a selection argument and must match the DATA column exactly; the
        // cursor is closed when the method returns.
        try (Cursor cursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * 应答
     */
    protected void response(int statusCode,String content,HttpResponse response) throws IOException {
        response.setStatusCode(statusCode);
        // The content is encoded as UTF-8 text.
        response.setEntity(new StringEntity(content, "utf-8"));
    }

    protected JSONObject setResultOK() {
        JSONObject object = new JSONObject();
        try {
            object.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    protected JSONObject setResultError(String error) {
        JSONObject object = new JSONObject();
        try {
            object.put("success", false);
            object.put("msg", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Missing or JSON-null fields give an empty string instead of an exception.
     */
    protected String getString(JSONObject object, String name) throws JSONException {
        String str = "";
        if (!object.isNull(name))
            str = object.getString(name);
        return str;
    }

    /**
     * Missing or null fields give 0; a present value that is not a number still throws
     * JSONException.
     */
    protected int getInt(JSONObject object, String name) throws JSONException {
        int i = 0;
        if (!object.isNull(name))
            i = object.getInt(name);
        return i;
    }

    /**
     * Same default-to-zero rule as getInt, for doubles.
     */
    protected double getDouble(JSONObject object, String name) throws JSONException {
        double d = 0;
        if (!object.isNull(name))
            d = object.getDouble(name);
        return d;
    }
}
