/*
 * Downloads a file named by an id and a name into the app's external Downloads directory, then
 * opens or checks it on request from React Native JS. downloadFile, openFile and checkFile all
 * derive the same local file, so a file written by one is what the others find. downloadFile
 * streams the response body into that file on an OkHttp worker thread and reports progress,
 * success or fail through DownloadFileEvent, while cancel clears the same client's calls. openFile
 * sends video extensions to AdvancedPlayActivity and other files to a system viewer.
 */
package com.obsavio.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.obsavio.galley.AdvancedPlayActivity;
import com.obsavio.reactevnet.DownloadFileEvent;
import com.obsavio.util.MD5Utils;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadModule extends ReactContextBaseJavaModule {
    /**
     * Its dispatcher is what both downloadFile and cancel clear with cancelAll.
     */
    private OkHttpClient okHttpClient;
    /**
     * Lower-case extensions that openFile plays in AdvancedPlayActivity instead of handing to a
     * system viewer.
     */
    private Set<String> canOpenVideoSet = new HashSet<>(7);

    public FileDownloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        canOpenVideoSet.add("mp4");
        canOpenVideoSet.add("avi");
        canOpenVideoSet.add("wmv");
        canOpenVideoSet.add("flv");
        canOpenVideoSet.add("mkv");
        canOpenVideoSet.add("mov");
        canOpenVideoSet.add("rmvb");

        okHttpClient = OkHttpClientProvider.getOkHttpClient().newBuilder().build();//首先我们新建一个 OkHttpClient
    }

    @Override
    public String getName() {
        return "FileDownloadModule";
    }

    @ReactMethod
    public void downloadFile(String url, String id, String name) {
        Log.d("downloadFile", "start");
        // The name is the MD5 of id and name joined, then a dot and the name's extension, so for
        // id "7" and name "a.mp4" it is MD5("7a.mp4") plus the extension; equal id and name always
        // give one file.
        final String fileName = MD5Utils.getMD5(id + name) + "." + OPOTools.getExtension(name);
        final File file = new File(getReactApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // A non-empty file counts as already downloaded: the user gets a toast, JS gets fail, and
        // nothing is fetched. An empty file of that name falls through and is overwritten.
        if (file.exists() && file.length() > 0) {
            Toast.makeText(getReactApplicationContext(), "文件已经存在", Toast.LENGTH_SHORT).show();
            DownloadFileEvent.sendFail(getReactApplicationContext());
            return;
        }
        // If the empty file cannot be created the download stops with a toast and fail; an
        // IOException from createNewFile is only printed and the download goes on.
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Toast.makeText(getReactApplicationContext(), "文件夹创建失败", Toast.LENGTH_SHORT).show();
                    DownloadFileEvent.sendFail(getReactApplicationContext());
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only one download runs at a time: any call still on this client is cancelled first. A
        // call cancelled before its response reaches onFailure, which only logs, so JS gets no
        // event for it; any other failure is sent as fail and leaves no file.
        okHttpClient.dispatcher().cancelAll();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; both callbacks run later on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("downloadFile", "onFailure");
                if (!call.isCanceled()) {
                    DownloadFileEvent.sendFail(getReactApplicationContext());
                    file.delete();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("downloadFile", "onResponse" + response.code());//这个是在子线程里的
                // An error status carries no file: JS gets fail and no file is kept.
                if (!response.isSuccessful()) {
                    response.close();
                    DownloadFileEvent.sendFail(getReactApplicationContext());
                    file.delete();
                    return;
                }
                FileOutputStream out = null;
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                try {
                    final long total = response.body().contentLength();
                    long current = 0;
                    is = response.body().byteStream();
                    out = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        out.write(buf, 0, len);
                        // One progress event per chunk, giving the fraction written so far: with
                        // total 4096, the first full 2048-byte read sends 0.5 and the second 1.0.
                        DownloadFileEvent.sendUpdateEvent(getReactApplicationContext(), current / (double) total);
                    }
                    out.flush();
                    Log.d("downloadFile", "flush");
                    // Success is sent only after the whole stream has been read and flushed.
                    DownloadFileEvent.sendSuccess(getReactApplicationContext());
                } catch (IOException e) {
                    // A read or write error midway sends fail and deletes the partial file, so the
                    // size check at the top won't later take it as downloaded.
                    DownloadFileEvent.sendFail(getReactApplicationContext());
                    file.delete();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        Log.e("", e.toString());
                    }
                }
            }
        });
    }

    @ReactMethod
    public void cancel() {
        // A call cancelled before its response gets no event; one cancelled while its body is read
        // makes the read throw, so onResponse sends fail and deletes the partial file.
        okHttpClient.dispatcher().cancelAll();
    }

    @ReactMethod
    public void openFile(String id, String name) {
        final String fileName = MD5Utils.getMD5(id + name) + "." + OPOTools.getExtension(name);
        final File file = new File(getReactApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // The toast is posted to the UI thread because React methods run off it; this needs a
        // current Activity.
        if (!file.exists()) {
            getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getReactApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The extension is taken again from the hashed name and lower-cased, so "MP4" also opens
        // in the player.
        if (canOpenVideoSet.contains(OPOTools.getExtension(fileName).toLowerCase())) {
            Intent intent = new Intent(getReactApplicationContext(), AdvancedPlayActivity.class);
            intent.putExtra("path", file.getPath());
            getReactApplicationContext().getCurrentActivity().startActivity(intent);
        } else {
            // NEW_TASK is needed because the viewer is started from the application context, not
            // an Activity.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = OPOTools.getMimeType(file.getName());
            intent.setDataAndType(Uri.fromFile(file), type);
            try {
                // With no app able to view the file, startActivity throws and the user sees a
                // toast instead.
                getReactApplicationContext().startActivity(intent);
            } catch (Exception e) {
                getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getReactApplicationContext(), "该文件无法打开", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void checkFile(String id, String name, String sizeString, com.facebook.react.bridge.Callback callback) {
        Long size = Long.valueOf(sizeString);
        String fileName = MD5Utils.getMD5(id + name) + "." + OPOTools.getExtension(name);
        final File file = new File(getReactApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // A size mismatch deletes the file and reports false so JS can fetch it again; otherwise
        // the result is whether the file exists. A missing file has length 0, so it reports false
        // for any size.
        if (file.length() != size && file.delete()) {
            callback.invoke(false);
        } else {
            callback.invoke(file.exists());
        }
    }

    @ReactMethod
    public void streamingPlay(String id, String name) {
        //流媒体视频时
        Intent intent = new Intent(getReactApplicationContext(), AdvancedPlayActivity.class);
        // id itself goes to the player as its path; no local file is involved.
        intent.putExtra("path", id);
        getReactApplicationContext().getCurrentActivity().startActivity(intent);
    }
}
