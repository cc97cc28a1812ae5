/*
 * Fetches the privacy album's info and its documents in one body-less GET, sending the password as
 * a header. unpack fills album from the optional album object. It then appends one AlbumDoc per
 * element of the optional docList array, and each doc's picTime is read from its element after
 * setJson. Either section may be absent or null; the request still completes, with that part left
 * empty.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.util.Log;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.privacy.PrivacyAlbum;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 设备端查看私密相册接口
 */
public class RoutePrivacyListRH extends OkHttpRequestBuilder {
    public String password;
    public List<AlbumDoc> albumDocs;
    public PrivacyAlbum album;
    public RoutePrivacyListRH(Context context,String password) {
        super(context);
        this.password=password;
        albumDocs=new ArrayList<>();
        album=new PrivacyAlbum();
    }

    @Override
    protected Map<String, String> getHeaders() {
        headers=new HashMap<>();
        headers.put("password",password);
        return headers;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        Log.d("s","RoutePrivacyListRH:    result received");
        if (!object.isNull("album")){
            JSONObject album_obj = object.getJSONObject("album");
            // Here album.password is taken from the response, while the password field keeps the
            // value sent in the header.
            album.password = getString(album_obj, "password");
            album.email = getString(album_obj, "email");
            album.name = getString(album_obj, "name");
            album.docNum = getInt(album_obj, "docNum");
            try {
                // time is read as a string and parsed, so "42" becomes 42. If time is absent or
                // not an integer, the exception is swallowed and album.time keeps whatever value
                // it had.
                String time=getString(album_obj, "time");
                album.time= Integer.parseInt(time);
            }catch (Exception e){
            }

        }

        // The documents sit under docList here, not under list as in the paged requests.
        if (!object.isNull("docList")){
            JSONArray array = object.getJSONArray("docList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AlbumDoc doc = new AlbumDoc();
                doc.setJson(json);
                // Assigned after setJson, so afterwards picTime holds this value read from the
                // element.
                doc.picTime = getInt(json,"picTime");
                albumDocs.add(doc);
            }
        }
    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/privary/get-album-doclist";
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getBody() {
        return null;
    }


}
