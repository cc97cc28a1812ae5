/*
 * Backs up the list of privacy albums by posting a JSON array, with one object per album, to the
 * album-list backup path on the connect IP. The reply is ignored.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.album.privacy.PrivacyAlbum;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAlbumListBackupHR extends OkHttpRequestBuilder{

    List<PrivacyAlbum> privacyAlbumList;

    /**
     * This field hides the inherited context. The constructor sets both to the same object, and
     * getUrl here reads this one.
     */
    Context context;

    public PrivacyAlbumListBackupHR(Context context,List<PrivacyAlbum> privacyAlbumList) {
        super(context);
        this.context=context;
        this.privacyAlbumList=privacyAlbumList;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/privary/backup-album-list";
    }

    @Override
    protected String getBody() {
        JSONArray jsonArray=new JSONArray();
        for (PrivacyAlbum privacyAlbum:privacyAlbumList){
            JSONObject json=new JSONObject();
            // If a put throws, the trace is printed and the partly filled object is still added,
            // because jsonArray.put sits outside the try. An empty list posts [].
            try {
                json.put("email",privacyAlbum.email);
                json.put("time",privacyAlbum.time);
                json.put("name",privacyAlbum.name);
                json.put("docNum",privacyAlbum.docNum);
                json.put("password",privacyAlbum.password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(json);
        }
        return jsonArray.toString();
    }

    @Override
    protected String getMethod() {
        return "POST";
    }
}
