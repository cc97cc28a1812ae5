/*
 * Wraps one shared OkHttp client behind a lazily created singleton and sends requests through it,
 * either queued with callbacks or blocking. Each send path first calls init() on an
 * OkHttpRequestBuilder, then tags and builds the Request. The response goes back through the
 * builder's unpack or handleError before an OkHttpRequestListener is told, usually on the main
 * thread via a Handler. Loading overlays are shown and dismissed by posting React events with the
 * stored context, so setContext should run before any request asks for them. The initOkhttpClient
 * methods can replace the client, and cancelTag finds calls by the tag the send methods attach.
 */
package com.obsavio.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.ixraro.kangaroo.R;
import com.obsavio.reactevnet.CancelLoadingReactEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;

public class OkHttpUtils {
    private static final String TAG = OkHttpUtils.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in initClient hands other threads a fully built
     * instance.
     */
    private static volatile OkHttpUtils mInstance;
    /**
     * Created once in the constructor and used to post listener callbacks to the main looper.
     */
    private Handler mainHandler;
    /**
     * Public and set through setContext; within this class it is used only as the target of the
     * loading show and cancel events, so it is null until set.
     */
    public      Context context;

    /**
     * Every send path uses this client; it starts as React Native's provider client and is
     * replaced by initOkhttpClient.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Builds from a fresh builder, not from the current client, so settings added to the old
     * client are not carried over. It sets a 5 s connect timeout, 30 s read and write timeouts,
     * SSL parameters from HttpsUtils called with null arguments, and React's cookie jar container.
     */
    public static void initOkhttpClient() {
        InputStream inputStream = null;
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, inputStream);
        ConnectionSpec connectionSpecHigh = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .supportsTlsExtensions(true)
                .build();
        List<ConnectionSpec> connectionSpecs = new ArrayList();
        connectionSpecs.add(connectionSpecHigh);
        connectionSpecs.add(ConnectionSpec.MODERN_TLS);
        connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
        connectionSpecs.add(ConnectionSpec.CLEARTEXT);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS) //设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS) //设置写的超时时间
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .cookieJar(new ReactCookieJarContainer());

        // getInstance creates the singleton if needed, so this can run before any other call.
        getInstance().setOkHttpClient(builder.build());

    }

    /**
     * Unlike the no-argument form, this builds on the current client and sets an ordered
     * connection spec list: TLS 1.2 only first, then MODERN_TLS, COMPATIBLE_TLS and finally
     * CLEARTEXT, so plain HTTP stays allowed.
     */
    public static void initOkhttpClient(HttpsUtils.SSLParams sslParams, Context context) {
        ConnectionSpec connectionSpecHigh = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .supportsTlsExtensions(true)
                .build();
        List<ConnectionSpec> connectionSpecs = new ArrayList();
        connectionSpecs.add(connectionSpecHigh);
        connectionSpecs.add(ConnectionSpec.MODERN_TLS);
        connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
        connectionSpecs.add(ConnectionSpec.CLEARTEXT);
        // Built on the current client, so what the host set on it (such as its interceptors) stays.
        OkHttpClient.Builder builder = getInstance().getOkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS) //设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS) //设置写的超时时间
                .connectionSpecs(connectionSpecs)
                .cookieJar(new ReactCookieJarContainer())
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

        OkHttpClient build = builder.build().newBuilder().build();
        getInstance().setOkHttpClient(build);
    }

    private void setOkHttpClient(OkHttpClient mOkHttpClient) {
        this.mOkHttpClient = mOkHttpClient;
    }

    /**
     * Private, so instances come only from initClient; it seeds the client from React Native's
     * OkHttpClientProvider, and requests share that client's settings until initOkhttpClient runs.
     */
    private OkHttpUtils() {

        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttpClientProvider.getOkHttpClient();
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * The unsynchronized read skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from each constructing one.
     */
    public static OkHttpUtils initClient() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static OkHttpUtils getInstance() {
        return initClient();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * 异步请求
     *
     * @param httpRequestBuilder {@link OkHttpRequestBuilder}
     * @param listener           {@link OkHttpRequestListener}
     * @param isMainThread        {@link boolean}
     **/
    public void sendRequest(final OkHttpRequestBuilder httpRequestBuilder, final OkHttpRequestListener listener, String tag, final boolean isMainThread, final boolean cancelLoading) {
        // The builder is initialised before anything reads its URL or builds the request.
        httpRequestBuilder.init();

        // With cancelLoading true the overlay is shown here and dismissed on either outcome; with
        // false the overlay is left alone.
        if (cancelLoading) {
            ShowLoadingReactEvent.sendEventContext(context);
        }
        LogUtils.d("what fuck?????=== " + httpRequestBuilder.getUrl());
        // cancelTag later matches this tag with equals.
        Request request = httpRequestBuilder.tag(tag).build();
        // enqueue runs the callbacks on OkHttp's dispatcher threads, not on the caller's thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, httpRequestBuilder.getUrl() + " onFailure:  " + e.getMessage());
                //取消弹窗
                if (cancelLoading) {
                    CancelLoadingReactEvent.sendEventContext(context);
                }
                // On a transport failure onError is always posted to the main thread, whatever
                // isMainThread says.
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (response.isSuccessful()) {//httpcode:200-300
                    httpRequestBuilder.handleError(response.code());
                    try {

                        // string() reads the whole body into memory and consumes it, so the
                        // response the listener gets has an already consumed body.
                        httpRequestBuilder.unpack(response.body().string());
                        // With isMainThread false, the listener runs directly on the OkHttp
                        // callback thread.
                        if (isMainThread) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    listener.onSuccess(call, response);
                                }
                            });
                        } else {
                            listener.onSuccess(call, response);
                        }
                    } catch (JSONException | IOException e) {
                        // A body that cannot be read or parsed ends the request as an error.
                        e.printStackTrace();
                        onError(call, listener, isMainThread);
                    }
                } else {
                    LogUtils.d("url == " + httpRequestBuilder.getUrl() + " code == " + response.code() + response.body().toString());
                    httpRequestBuilder.handleError(response.code());
                    onError(call, listener, isMainThread);
                }

                // Reached after every response branch, including parse failures, so the overlay
                // shown at the start is dismissed once.
                if (cancelLoading) {
                    CancelLoadingReactEvent.sendEventContext(context);
                }
                // Releases the connection on every branch, including the error path where the body
                // was never read.
                response.close();
            }
        });

    }

    /**
     * Convenience form that delivers callbacks on the main thread.
     */
    public void sendRequest(final OkHttpRequestBuilder httpRequestBuilder, final OkHttpRequestListener listener, String tag, final boolean cancelLoading) {
        sendRequest(httpRequestBuilder, listener, tag, true, cancelLoading);
    }


    /**
     * 根据tag取消请求
     */

    public void cancelTag(Object tag) {
        // The overlay is dismissed unconditionally. Matching calls are then cancelled in both the
        // waiting queue and the running set, since a call can be in either. A null tag throws
        // NullPointerException at equals.
        CancelLoadingReactEvent.sendEventContext(context);
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }


    /**
     * 同步请求
     *
     * @param httpRequestBuilder {@link OkHttpRequestBuilder}
     * @return {@link Response}
     **/
    /** Reports an error on the main thread when the caller asked for main-thread callbacks. */
    private void onError(final Call call, final OkHttpRequestListener listener, boolean isMainThread) {
        // Either way the listener gets a new IOException with no message, not the original cause.
        if (isMainThread) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onError(call, new IOException());
                }
            });
        } else {
            listener.onError(call, new IOException());
        }
    }

    /**
     * Blocking send, so it must not run on the Android main thread. connectOut is in milliseconds
     * and applies to connect, read and write alike; for example, 3000 gives each a 3 s limit.
     * newBuilder keeps the shared client's pool and dispatcher and overrides only the timeouts.
     */
    public Response sendRequest(final OkHttpRequestBuilder httpRequestBuilder, int connectOut) throws IOException {
        httpRequestBuilder.init();

        Request request = httpRequestBuilder.build();
        OkHttpClient okHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(connectOut, TimeUnit.MILLISECONDS)
                .writeTimeout(connectOut, TimeUnit.MILLISECONDS)
                .readTimeout(connectOut, TimeUnit.MILLISECONDS)
                .build();
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        // Only 2xx codes reach handleError here. Every response is returned unread, and the caller
        // must close it.
        if (response.code() >= 200 && response.code() < 300) {
            httpRequestBuilder.handleError(response.code());
        }
        return response;
    }


    /**
     * Same as the timed form, but it keeps the shared client's own timeouts.
     */
    public Response sendRequest(final OkHttpRequestBuilder httpRequestBuilder) throws IOException {
        httpRequestBuilder.init();

        Request request = httpRequestBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        if (response.code() >= 200 && response.code() < 300) {
            httpRequestBuilder.handleError(response.code());
        }
        return response;
    }


    /**
     * 下载文件
     */

    public void sendRequest(final OkHttpRequestBuilder httpRequestBuilder, final OkHttpRequestListener listener, final boolean isSingleDown, String tag, final boolean cancelLoading) {
        // For downloads, the target path comes from the builder's getPath and getFileName.
        // isSingleDown decides whether the overlay is dismissed after the response.
        httpRequestBuilder.init();
        if (cancelLoading) {
            ShowLoadingReactEvent.sendEventContext(context);
        }

        final String dirPath = httpRequestBuilder.getPath();
        final String fileName = httpRequestBuilder.getFileName();


        final File file = new File(dirPath, fileName);
        // A file already present only triggers a toast and dismisses the overlay; the download
        // still proceeds and overwrites it.
        if (file.exists()) {
            CancelLoadingReactEvent.sendEventContext(context);
            OPOToast.show(R.drawable.ic_warning, R.string.download_success);
        }

        final Request request = httpRequestBuilder.tag(tag).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, httpRequestBuilder.getUrl() + " onFailure:  " + e.getMessage());
                // In the download path onError and onProgress run on the OkHttp thread, and only
                // onSuccess is posted to the main thread.
                listener.onError(call, e);
                CancelLoadingReactEvent.sendEventContext(context);
                if (!file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.d(TAG, "onResponse:  " + response.code());
                if (response.isSuccessful()) {//httpcode:200-300
                    boolean writtenToDisk = true;
                    InputStream in = null;
                    int percent = 0;
                    try {
                        // contentLength is -1 when the server sends no length.
                        long total = response.body().contentLength();

                        in = response.body().byteStream();
                        File dir = new File(dirPath);
                        // Parent directories are created first so that createNewFile and
                        // RandomAccessFile can open the path.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        RandomAccessFile randomAccessFile = new RandomAccessFile(file.getPath(), "rw");
                        // A file already there is written over from its start, with none of it left.
                        randomAccessFile.setLength(0);
                        byte[] buffer = new byte[1024 * 5];
                        int length = 0;
                        long old = System.currentTimeMillis();
                        while ((length = in.read(buffer)) != -1) {
                            randomAccessFile.write(buffer, 0, length);
                            // 进度最多每 300ms 回调一次
                            long time = System.currentTimeMillis();
                            // Chunks that arrive within 300 ms of the last report are written
                            // without a progress call, so a small file that finishes quickly
                            // reports only the final 100.
                            if (time - old < 300) {
                                continue;
                            } else {
                                old = time;
                            }
                            // Percent is the bytes on disk over the declared total; for example,
                            // 2,621,440 of 10,485,760 gives 25.
                            percent = (int) ((double) file.length() / total * 100);
                            if (total == -1) {
                                listener.onProgress(0);
                            } else {
                                listener.onProgress(percent);
                            }

                            listener.onProgress(percent);
                        }
                        randomAccessFile.close();
                        writtenToDisk = true;
                        // A final 100 is sent after the loop, because throttling may have skipped
                        // the last chunk.
                        listener.onProgress(100);
                    } catch (IOException e) {
                        e.printStackTrace();
                        writtenToDisk = false;
                    } finally {
                        try {
                            // Failures while closing the network stream are ignored.
                            if (in != null)
                                in.close();
                        } catch (IOException e) {
                        }
                    }
                    final boolean finalWrittenToDisk = writtenToDisk;
                    // On a write failure the partial file is deleted and a closing 100 progress is
                    // sent before the error.
                    if (!finalWrittenToDisk) {
                        file.delete();
                        listener.onProgress(100);
                        listener.onError(call, new IOException());
                    } else {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                listener.onSuccess(call, response);
                            }
                        });
                    }

                } else {
                    // Non-2xx codes go to handleError and then to a bare IOException, and no file
                    // is written.
                    httpRequestBuilder.handleError(response.code());
                    listener.onError(call, new IOException());
                }

                // With isSingleDown false, the overlay shown at the start is not dismissed here,
                // even if cancelLoading was true.
                if (isSingleDown) {
                    CancelLoadingReactEvent.sendEventContext(context);
                }
                response.close();
            }
        });
    }


    /**
     * 文件上传
     */
    public Response uploadFile(String url, Map<String, String> headers, String filePath) {
        // The fixed tag "uploadFile" means cancelTag("uploadFile") reaches every upload started
        // through the two shorter forms.
        return uploadFile(url, headers, filePath, "uploadFile", null);
    }

    public Response uploadFile(String url, Map<String, String> headers, String filePath, UploadProgressListener listener) {
        return uploadFile(url, headers, filePath, "uploadFile", listener);
    }

    /**
     * Blocking upload of the file as a raw octet-stream POST body, and headers must be non-null
     * because dsKey is read from it for the log. It returns null when the file is missing or the
     * call throws IOException; otherwise it returns an unread response that the caller must close.
     */
    public Response uploadFile(String url, Map<String, String> headers, String filePath, Object tag, UploadProgressListener listener) {
        Log.d("hasShareFile", url);
        Log.d("hasShareFile", headers.get("dsKey"));
        Response response = null;
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d("backup", filePath + "文件不存在");
        } else {
            RequestBody requestBody;
            requestBody = createCustomRequestBody(MediaType.parse("application/octet-stream"), file, listener);
            Request request = new Request.Builder()
                    .url(url)
                    .headers(Headers.of(headers))
                    .post(requestBody)
                    .tag(tag)
                    .build();
            try {
                // getInstance returns this same singleton, so this is the shared client.
                response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }


    /**
     * 通过流的方式写入数据
     */
    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final UploadProgressListener listener) {
        // Streams the file in reads of up to 2048 bytes, so the whole file is never held in
        // memory, and reports progress after each write. contentLength reads file.length() on
        // every call.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // remaining counts down from the length. For example, a 5000-byte file read as
                    // 2048, 2048 and 904 bytes reports current values of 2048, 4096 and 5000, and
                    // done is true only when remaining reaches 0.
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        if (listener != null) {
                            remaining -= readCount;
                            long current = contentLength() - remaining;
                            listener.onProgress(contentLength(), current, remaining == 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }


    /**
     * 异步请求，只记录结果
     **/
    public void sendRequest(final OkHttpRequestBuilder httpRequestBuilder, String tag) {

        // Fire-and-forget: the response is only logged and closed, and failures are only logged;
        // no overlay or listener is involved.
        httpRequestBuilder.init();
        Log.d(TAG, "sendRequest:    url == " + httpRequestBuilder.getUrl());
        Request request = httpRequestBuilder.tag(tag).build();

        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: 2222 " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "onResponse:  " + response.code());
                // Closing returns the connection to the pool, since nothing reads the body.
                response.close();
            }
        });

    }


}
