package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;

import org.json.JSONException;

/**
 * GETs a caller-supplied absolute URL. The connect IP is not prefixed. unpack ignores the
 * response.
 */
public class DownLoadHttpsRH extends OkHttpRequestBuilder{

    private String url;
    public DownLoadHttpsRH(Context context,String url){
        super(context);
        this.url=url;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getBody() {
        return null;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }
}
