/*
 * Serves as the base for OkHttp requests: subclasses supply the URL, method, body and extra
 * headers, and parse the JSON reply in unpack. init() must run before build(), because it adds the
 * language and dsKey headers and picks the method and body. failReason and code hold a request's
 * outcome, with handleError turning an HTTP status into a localized failReason. The null-tolerant
 * getters read reply fields with defaults.
 */
package com.obsavio.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixraro.kangaroo.R;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OkHttpRequestBuilder extends Request.Builder {

    /**
     * Needed by init for the dsKey lookup and by the error handlers for string resources; the
     * no-argument constructor leaves it null.
     */
    public Context context;

    public String failReason;

    public Map<String, String> headers;
    public String mediaType = "application/json; charset=utf-8";
    public int code;


    protected abstract String getMethod();

    protected abstract String getBody();

    protected abstract String getUrl();

    /**
     * 获取头部参数
     */
    protected Map<String, String> getHeaders() {
        // Returning null makes init create a fresh map; a map returned here is written into by
        // init, so it must be mutable.
        return null;
    }

    protected abstract void unpack(String json) throws JSONException;

    public OkHttpRequestBuilder() {
    }

    public OkHttpRequestBuilder(Context app) {
        this.context = app;
    }

    public void init() {
        headers = getHeaders();

        if (null == headers) {
            headers = new HashMap<>();
        }
        headers.put("Accept-Language", "zh-CN");
        headers.put("dsKey", GlobalXUtil.get().getDsKey(context));
        // Headers are copied into the request here, so later edits to the headers map do not reach
        // it.
        this.headers(Headers.of(headers));
        this.url(getUrl());

        String body = getBody();
        // A non-empty body always makes the request a POST, whatever getMethod returns; with no
        // body, getMethod() is used with a null body, which OkHttp accepts only for methods that
        // do not require one, such as GET.
        if (!TextUtils.isEmpty(body)) {
            setBody(body);
        } else {
            this.method(getMethod(), null);
        }
    }

    private void setBody(String content) {
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), content);
        this.method("POST", body);
    }


    /**
     * Defaults for subclasses that describe a file: an empty path and name, and a size of 1.
     */
    public String getPath() {
        return "";
    }

    public String getFileName() {
        return "";
    }

    protected long getFileSize() {
        return 1;
    }


    /**
     * 201 counts as no error and leaves failReason unchanged, as do 405 and any unlisted code,
     * whose handlers are empty by default; 403, 404, 501 and 502 set failReason from string
     * resources and log it.
     */
    protected void handleError(int code) {
        switch (code) {
            case 201:
                break;
            case 403:
                handle403();
                break;
            case 404:
                handle404();
                break;
            case 405:
                handle405();
                break;
            case 502:
                handle502();
                break;
            case 501:
                handle501();
                break;
            default:
                handleErrorDefault();
        }
    }

    protected void handle403() {
        failReason = context.getString(R.string.net_error_dskey_not_found);
        Log.e("httpError", failReason);
    }

    protected void handle404() {
        failReason = context.getString(R.string.net_error);
        Log.e("httpError", failReason);
    }

    protected void handle501() {
        failReason = context.getString(R.string.net_error_disk_not_found);
        Log.e("httpError", failReason);
    }

    protected void handle502() {
        failReason = context.getString(R.string.net_error_disk_full);
        Log.e("httpError", failReason);
    }

    protected void handle405() {

    }

    protected void handleErrorDefault() {
    }

    /**
     * These getters return a default when the key is missing or holds JSON null; e.g. {"n": null}
     * gives 0 from getInt, while a present value of the wrong type still throws JSONException.
     */
    protected String getString(JSONObject obj, String name) throws JSONException {
        String res = "";
        if (!obj.isNull(name)) {
            res = obj.getString(name);
        }

        return res;
    }

    protected int getInt(JSONObject obj, String name) throws JSONException {
        int res = 0;
        if (!obj.isNull(name)) {
            res = obj.getInt(name);
        }
        return res;
    }

    protected double getDouble(JSONObject obj, String name) throws JSONException {
        double res = 0.0;
        if (!obj.isNull(name)) {
            res = obj.getDouble(name);
        }
        return res;
    }

    protected boolean getBoolean(JSONObject obj, String name) throws JSONException {
        boolean res = false;
        if (!obj.isNull(name)) {
            res = obj.getBoolean(name);
        }
        return res;
    }


    //http methods
    public static class METHOD {
        /**
         * Method names for getMethod to return.
         */
        public final static String POST = "POST";
        public final static String GET = "GET";
        public final static String HEAD = "HEAD";
        public final static String DELETE = "DELETE";
        public final static String PUT = "PUT";
        public final static String PATCH = "PATCH";
    }
}
