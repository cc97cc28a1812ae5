/*
 * POSTs a JSON object holding one user_account key with an empty value to a fixed external HTTPS
 * address, not the connect IP, and ignores the reply.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPSTextRH extends OkHttpRequestBuilder {
    public HTTPSTextRH(Context context){
        super(context);
    }

    @Override
    protected void unpack(String result) throws JSONException {

    }

    @Override
    protected String getUrl() {

        return "https://kyfw.12306.cn/otn/";
    }

    @Override
    protected String getBody() {
        JSONObject object = new JSONObject();

        try {
            // A JSONException here is only printed, and the body then falls back to the empty
            // object.
            object.put("user_account", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    protected String getMethod() {
        return "POST";
    }
}
