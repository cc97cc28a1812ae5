/*
 * POSTs a caller-supplied body and headers to the system backup-info endpoint; both are stored as
 * given at construction and handed back unchanged when the builder asks for them, and the response
 * body is not read.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.Map;

import org.json.JSONException;

public class SystemBackupInfoRH extends OkHttpRequestBuilder{

    private String body;
    private Map<String, String> headers;

    public SystemBackupInfoRH(Context context, String mbody, Map<String, String> mheaders) {
        super();
        this.context=context;
        this.body = mbody;
        this.headers = mheaders;
    }

    /**
     * Empty: the reply is neither parsed nor kept.
     */
    @Override
    protected void unpack(String data) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/system/backup-info";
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
    public Map<String, String> getHeaders() {
        return headers;
    }
}
