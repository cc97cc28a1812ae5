/*
 * Deletes items by posting the caller's string unchanged as the body to the system delete path on
 * the connect IP. No extra headers are set, and the reply is ignored. The public strings field
 * holds that body.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import org.json.JSONException;

public class RouteDeletePicRH extends OkHttpRequestBuilder {

    public String strings;

    public RouteDeletePicRH(Context context, String strings) {
        super(context);
        this.strings = strings;
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/system/delete";
    }

    @Override
    protected String getBody() {
        return strings;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

}
