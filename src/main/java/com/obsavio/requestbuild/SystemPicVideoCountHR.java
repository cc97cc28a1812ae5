/*
 * Fetches, with a GET and no body, how many pictures and videos the connected device reports, and
 * parses the reply into two public counters that callers read after the request completes.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.util.Log;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemPicVideoCountHR extends OkHttpRequestBuilder {

    /**
     * Both stay 0 until unpack succeeds.
     */
    public int picCount =0;
    public int videoCount =0;

    public SystemPicVideoCountHR(Context mcontext){
        super();
        this.context=mcontext;
    }

    @Override
    public void unpack(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        // A missing or non-numeric key makes getInt throw; picCount may already be updated when
        // the videoCount read fails.
        this.picCount = jsonObject.getInt("picCount");
        this.videoCount = jsonObject.getInt("videoCount");
    }

    @Override
    protected String getUrl() {
        Log.d("s", "getUrl: uri==="+GlobalXUtil.get().getConnectIP(context));
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/system/pic-video-count";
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
