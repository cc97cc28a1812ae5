package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.HttpsUtils;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.net.OkHttpUtils;

import org.json.JSONException;

import java.io.ByteArrayInputStream;

/**
 * GETs a caller-supplied absolute URL. The connect IP is not prefixed. unpack makes the
 * certificate in the response the one the app's client trusts.
 */
public class DownLoadHttpsRH extends OkHttpRequestBuilder{

    private String url;
    public DownLoadHttpsRH(Context context,String url){
        super(context);
        this.url=url;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, new ByteArrayInputStream(result.getBytes()));
        OkHttpUtils.initOkhttpClient(sslParams, context);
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
