/*
 * Defines the callbacks for an OkHttp call: subclasses must handle success and I/O failure, while
 * progress reports are ignored by default.
 */
package com.obsavio.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OkHttpRequestListener {
    public abstract void onSuccess(Call call, Response response);

    public abstract void onError(Call call, IOException e);

    public void onProgress(int current){

    }
}
