/*
 * Lets React Native cancel in-flight OkHttp requests by tag, using the download tag when no tag is
 * given.
 */
package com.obsavio.module;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.net.OkHttpUtils;

/**
 * 取消请求的回调
 */

public class CancelRequestModule extends ReactContextBaseJavaModule {
    /**
     * The tag cancelled when cancelRequest gets null or an empty string; in that case, requests
     * sent under other tags are unaffected.
     */
    public static final String DOWNLOAD_TAG = "download";

    public CancelRequestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CancelRequestModule";
    }

    /**
     * 取消请求<br>
     * 1、传入空值时取消下载请求<br>
     * 2、否则取消对应tag的请求
     */
    @ReactMethod
    public void cancelRequest(String tag) {
        if (TextUtils.isEmpty(tag)) {
            OkHttpUtils.getInstance().cancelTag(DOWNLOAD_TAG);
        } else {
            OkHttpUtils.getInstance().cancelTag(tag);
        }
    }
}
