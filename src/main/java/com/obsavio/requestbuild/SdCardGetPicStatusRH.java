/*
 * Builds the same pic-status request as RouteGetPicStatusRH, with the same URL and response
 * parsing, but its body always uses the uid-path key and ignores the password. While building the
 * body, it also stores each picture URL in RouteGlobalData's mapImgLoading, as both key and value.
 * Each call of getBody therefore updates that shared state as well as returning the JSON.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.util.FileMgr;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdCardGetPicStatusRH extends RouteGetPicStatusRH {


    public SdCardGetPicStatusRH(Context context, List<AlbumDoc> albumDocs, List<AlbumMonthDoc> albumMonthDocs, String password,String uid) {
        super(context, albumDocs, albumMonthDocs, password,uid);
    }

    @Override
    protected String getUrl() {
        // Delegates unchanged, so this variant posts to the same pic-status path as the parent.
        return super.getUrl();
    }

    @Override
    protected String getBody() {
        JSONArray array = new JSONArray();
        try {
            // As in the parent, albumDocs takes precedence, and at least one of the two lists must
            // be non-null.
            if (albumDocs != null){
                for (AlbumDoc albumDoc : albumDocs) {
                    // The URL is recorded before its JSON entry is built, so it is stored even if
                    // building that entry throws.
                    RouteGlobalData.get().mapImgLoading.put(albumDoc.detailPic.url,albumDoc.detailPic.url);
                    JSONObject object = new JSONObject();
                    object.put("key", FileMgr.getUidMD5Path(context,albumDoc.uid,albumDoc.detailPic.url));
                    object.put("fileId", albumDoc.detailPic.url);
                    array.put(object);
                }
            }else {
                for (AlbumMonthDoc albumDoc : albumMonthDocs) {
                    RouteGlobalData.get().mapImgLoading.put(albumDoc.picture.url,albumDoc.picture.url);
                    JSONObject object = new JSONObject();
                    object.put("key", FileMgr.getUidMD5Path(context,albumDoc.uid,albumDoc.picture.url));
                    object.put("fileId", albumDoc.picture.url);
                    array.put(object);
                }
            }



        } catch (JSONException e) {
        }
        // Returns the entries added before any JSONException; empty input yields "[]".
        return array.toString();
    }
}
