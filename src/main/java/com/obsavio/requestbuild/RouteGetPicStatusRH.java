/*
 * Builds a POST whose JSON body lists one key/fileId pair per picture, and parses the reply, a
 * JSON array of strings, into fileIds. The pairs come from albumDocs when that list is non-null
 * and otherwise from albumMonthDocs. Each key is derived from the picture URL through FileMgr: a
 * non-empty password selects the privacy path, and otherwise the doc's uid path is used. fileIds
 * starts empty in the constructor and unpack only appends to it, so one instance run twice
 * accumulates both replies.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one key/fileId pair per picture to the pic-status endpoint and collects the strings the
 * server returns into fileIds.
 */
public class RouteGetPicStatusRH extends OkHttpRequestBuilder {

    /**
     * Filled only by unpack, one entry per element of the response array, in response order.
     */
    public List<String> fileIds;
    /**
     * When non-null, this list alone feeds the body and albumMonthDocs is ignored.
     */
    public List<AlbumDoc> albumDocs;
    public List<AlbumMonthDoc> albumMonthDocs;
    /**
     * Selects the key scheme in getBody: any non-empty value means the privacy path.
     */
    private String password;
    public String uid;

    public RouteGetPicStatusRH(Context context, List<AlbumDoc> albumDocs,List<AlbumMonthDoc> albumMonthDocs, String password,String uid) {
        super(context);
        this.albumDocs = albumDocs;
        this.albumMonthDocs=albumMonthDocs;
        this.password = password;
        this.uid=uid;
        fileIds = new ArrayList<>();
    }

    @Override
    protected void unpack(String result) throws JSONException {
        Log.d("s", "onSuccess:   RouteGetPicStatusRH== " + result);
        // The whole response must be a JSON array; an object or malformed text throws
        // JSONException out of unpack.
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            String fileId = jsonArray.getString(i);
            fileIds.add(fileId);
        }
    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/get-file/pic-status";
    }

    @Override
    protected String getBody() {
        JSONArray array = new JSONArray();
        try {
            // At least one of the two lists must be non-null, because with both null the else
            // branch iterates over null.
            if (albumDocs != null){

                for (AlbumDoc albumDoc : albumDocs) {
                    JSONObject object = new JSONObject();
                    if (!TextUtils.isEmpty(password)) {
                        object.put("key", FileMgr.getPrivacyMD5Path(context, albumDoc.detailPic.url, password));
                    } else {
                        object.put("key", FileMgr.getUidMD5Path(context,albumDoc.uid, albumDoc.detailPic.url));
                    }
                    // fileId carries the unmodified picture URL alongside the derived key.
                    object.put("fileId", albumDoc.detailPic.url);
                    array.put(object);
                }
            }else {
                for (AlbumMonthDoc albumDoc : albumMonthDocs) {
                    JSONObject object = new JSONObject();
                    if (!TextUtils.isEmpty(password)) {
                        object.put("key", FileMgr.getPrivacyMD5Path(context, albumDoc.picture.url, password));
                    } else {
                        object.put("key", FileMgr.getUidMD5Path(context,albumDoc.uid, albumDoc.picture.url));
                    }
                    object.put("fileId", albumDoc.picture.url);
                    array.put(object);
                }
            }

        } catch (JSONException e) {
        }
        // Returns whatever entries were added before any JSONException; an empty list yields "[]".
        return array.toString();
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

}
