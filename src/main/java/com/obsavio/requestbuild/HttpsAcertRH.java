/*
 * Requests certificate details from a fixed external HTTPS address, with the user token and the
 * given aKey as headers. unpack reads the cert object of the reply and exposes its url and fileId
 * as public fields.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.util.Log;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsAcertRH extends OkHttpRequestBuilder{
    String aKey;
    public String url;
    public String fileId;

    public HttpsAcertRH(Context context,
                        String aKey) {
        super(context);
        this.aKey=aKey;
    }

    @Override
    protected Map<String, String> getHeaders() {
        // Builds a new map into the inherited headers field on each call, so earlier header values
        // do not carry over.
        headers = new HashMap<String, String>();
        headers.put("token", GlobalXUtil.get().getToken(context));
        headers.put("aKey",aKey);
        return headers;
    }
    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object=new JSONObject(result);
        // getJSONObject throws JSONException when cert is missing or is not an object, which
        // leaves url and fileId unset.
        JSONObject cert=object.getJSONObject("cert");
        url=getString(cert,"url");
       fileId=getString(cert,"fileId");
       Log.d("url", "unpack: "+url);

    }

    @Override
    protected String getUrl() {
        return "https://serv.vendor.example/vendor-web/router/acert";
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
