/*
 * Installs an HTTPS certificate for JS in two requests through OkHttpUtils. setHTTPSCert sends an
 * HttpsAcertRH built from aKey and reports only whether that request got a response, and only
 * after a response does getHttpsAcert fetch from the rh.url of that same builder.
 */
package com.obsavio.module;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.DownLoadHttpsRH;
import com.obsavio.requestbuild.HttpsAcertRH;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class HttpsModule extends ReactContextBaseJavaModule {
    private Context context;

    public HttpsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "HTTPSModule";
    }

    @ReactMethod
    public void setHTTPSCert(String aKey, final Callback callback) {
        final HttpsAcertRH rh = new HttpsAcertRH(context, aKey);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
                // A transport failure of the first request reports false, and no certificate
                // download follows.
                callback.invoke(false);
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // JS gets true before the certificate download starts, so true says nothing about
                // the certificate itself.
                callback.invoke(true);
                //下载https证书
                getHttpsAcert(context, rh.url);
            }
        }, "", false);
    }

    /**
     * The downloaded certificate becomes the app client's trust in DownLoadHttpsRH.unpack; the
     * outcome is not reported.
     */
    private void getHttpsAcert(Context context, String aUrl) {
        DownLoadHttpsRH rh = new DownLoadHttpsRH(context, aUrl);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onError(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, Response response) {
            }
        }, "", false);
    }
}
