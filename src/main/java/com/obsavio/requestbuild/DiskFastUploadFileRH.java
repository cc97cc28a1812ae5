/*
 * Posts a caller-built body with caller-built headers to the disk fast-upload path on the connect
 * IP and ignores the reply.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.Map;

import org.json.JSONException;

public class DiskFastUploadFileRH extends OkHttpRequestBuilder {

    private String body;

    /**
     * There is no super(context) call, so the no-argument base constructor runs first. The
     * inherited context and headers fields are then set directly, and getUrl and getHeaders read
     * them.
     */
    public DiskFastUploadFileRH(Context context, String body, Map<String, String> headers) {
        this.context = context;
        this.body = body;
        this.headers = headers;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/disk/fast-upload-file";
    }

    @Override
    protected String getBody() {
        return body;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected Map<String, String> getHeaders() {
        return headers;
    }

}
