/*
 * Fetches the privacy album's details with a body-less GET that sends the password as a header.
 * unpack copies email, time, docNum and name from the response object into album, which the
 * constructor creates empty.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.album.privacy.PrivacyAlbum;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 设备端获取 私密相册信息接口
 */
public class RoutePrivacyInfoRH extends OkHttpRequestBuilder {

    public PrivacyAlbum  album;
    private String password;
    public RoutePrivacyInfoRH(Context context,String password) {
        super(context);
        this.password=password;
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
        album.email=getString(object,"email");
        // The password stored on album is the one sent with the request, not a value taken from
        // the response.
        album.password=password;
        // time, docNum and name use the strict JSONObject getters, so a missing or mistyped field
        // throws JSONException after email and password have already been set; email goes through
        // the base getString helper instead.
        album.time=object.getInt("time");
        album.docNum=object.getInt("docNum");
        album.name=object.getString("name");
    }

    @Override
    protected String getUrl() {
        return  GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/privary/get-album-info";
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
