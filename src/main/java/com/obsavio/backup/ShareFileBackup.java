/*
 * Keeps a process-wide queue of shared files and uploads them one at a time on a pool thread,
 * broadcasting the queue state through BackupShareFileEvent. addShareFile queues files by path.
 * start resets failed entries and runs a loop that picks the first waiting entry. If fast transfer
 * and the device Wi-Fi flag are both on, the entry goes over a TCP port obtained from the server;
 * otherwise it goes over plain HTTP. Each upload method moves its entry to a finished or error
 * state, and stop empties the queue and calls closeAll and cancelTag on the two transports.
 */
package com.obsavio.backup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obsavio.MainApplication;
import com.obsavio.backup.entry.ShareFileEntry;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.net.TcpUploadFile;
import com.obsavio.net.UploadProgressListener;
import com.obsavio.reactevnet.BackupShareFileEvent;
import com.obsavio.requestbuild.DiskFastUploadFileRH;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFileBackup {

    /**
     * Set on the HTTP file uploads so that stop can cancel them through cancelTag; the port
     * request does not carry it.
     */
    private static final String OK_HTTP_TAG = "backupShareFile";

    /**
     * Shared between the caller of start and stop and the pool thread that runs the loop.
     */
    private boolean start = false;
    private TcpUploadFile upload;
    private Context context;
    // Copy-on-write: the main thread adds and clears while the pool thread walks the list.
    private static List<ShareFileEntry> shareFileList = new CopyOnWriteArrayList<>();

    public ShareFileBackup(Context context) {
        this.context = context;
        upload = new TcpUploadFile();
    }

    /**
     * Side effect: broadcasts the list state whenever the list is non-empty. It returns true while
     * any entry is waiting, and the loop in start depends on this.
     */
    public static Boolean hasShareFile(Context context) {

        if (shareFileList.size() > 0) {
            BackupShareFileEvent.send(context, shareFileList, false);
        }

        for (ShareFileEntry entry : shareFileList) {
            if (entry.getState() == ShareFileEntry.STATE_WAIT) {
                return true;
            }
        }

        return false;
    }

    public static void sendShareFileState(Context context) {
        BackupShareFileEvent.send(context, shareFileList, false);
    }

    /**
     * Returns the first waiting entry, or null if there is none.
     */
    private static ShareFileEntry nextShareFile() {

        for (ShareFileEntry shareFileEntry : shareFileList) {
            if (shareFileEntry.getState() == ShareFileEntry.STATE_WAIT) {
                return shareFileEntry;
            }
        }
        return null;
    }

    /**
     * contains judges duplicates with ShareFileEntry's equals. A new entry is appended and
     * broadcast, while a repeat only shows a toast and is not queued again. Adding does not start
     * uploading; start must still be called.
     */
    public static void addShareFile(final Context context, String path) {
        ShareFileEntry shareFileEntry = new ShareFileEntry(path);
        if (!shareFileList.contains(shareFileEntry)) {
            shareFileList.add(shareFileEntry);
            BackupShareFileEvent.send(context, shareFileList, false);
        } else {
            // The toast is posted to the UI thread of the activity the application returns, so
            // this can be called from any thread. If there is no such activity, the duplicate is
            // ignored silently.
            final Activity activity = ((MainApplication) context.getApplicationContext()).getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "文件正在备份中", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public void start() {
        // Entries in error are reset to waiting so a restart picks them up again.
        for (ShareFileEntry s : shareFileList) {
            if (s.getState() == ShareFileEntry.STATE_ERROR) {
                s.setStateWait();
            }
        }
        // The flag keeps a second loop from starting. It is cleared when no entry is left waiting,
        // and also by stop.
        if (!start) {
            start = true;
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    BackupShareFileEvent.send(context, shareFileList, false);
                    // Each pass handles one entry. The loop ends only when no entry is waiting, so
                    // it relies on both upload methods moving the entry to finished or error on
                    // every path.
                    while (hasShareFile(context)) {
                        ShareFileEntry shareFileEntry = nextShareFile();
                        // The transfer mode is read again for each entry, so a settings change
                        // takes effect from the next file.
                        Boolean hasDsWIfi = GlobalXUtil.get().getHasDsWifi();
                        Boolean isFast = GlobalXUtil.get().getFastTransfer();
                        if (isFast && hasDsWIfi) {
                            fastBackupShareFile(shareFileEntry);
                        } else {
                            backupShareFile(shareFileEntry);
                        }
                        BackupShareFileEvent.send(context, shareFileList, false);
                    }
                    start = false;
                }
            });

        }
    }

    /**
     * Clearing the list makes hasShareFile return false, which ends the loop after the current
     * entry. closeAll and cancelTag are applied to the TCP and tagged HTTP transfers.
     */
    public void stop() {
        shareFileList.clear();
        upload.closeAll();
        OkHttpUtils.getInstance().cancelTag(OK_HTTP_TAG);
        start = false;
        BackupShareFileEvent.send(context, shareFileList, false);
    }

    /**
     * Plain HTTP path. Error codes are set here as strings: 505 when the name cannot be encoded,
     * 403 when no dsKey is stored, and 404 when the file is gone or no response came back.
     * Otherwise the server's own status is used, with its message.
     */
    private void backupShareFile(final ShareFileEntry entry) {
        File shareFile = new File(entry.getPath());
        if (shareFile.exists()) {
            entry.setStateUpload();
            HashMap<String, String> headers = new HashMap<>(2);
            headers.put("dsKey", GlobalXUtil.get().getDsKey(context));
            try {
                // The name travels in a header, so it is URL-encoded: "a b.txt" becomes "a+b.txt".
                headers.put("name", URLEncoder.encode(shareFile.getName(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                entry.setStateError("505", "文件名包含特殊字符");
                return;
            }
            if (TextUtils.isEmpty(headers.get("dsKey"))) {
                entry.setStateError("403", "dsKey不存在");
            } else {
                String ip = GlobalXUtil.get().getConnectIP(context);
                Response response = OkHttpUtils.getInstance().uploadFile(ip + "/ds-app-serv/disk/upload-file", headers, shareFile.getPath(), OK_HTTP_TAG, new UploadProgressListener() {
                    @Override
                    public void onProgress(long totalBytes, long progress, boolean done) {
                        entry.setTotal(totalBytes);
                        entry.setProgress(progress);
                        // Progress broadcasts pass true; every state-change broadcast in this
                        // class passes false.
                        BackupShareFileEvent.send(context, shareFileList, true);
                    }
                });
                if (response == null) {
                    entry.setStateError("404", "网络异常");
                } else if (!response.isSuccessful()) {
                    String msg = "网络异常";
                    try {
                        // Uses the message field of a JSON error body when present. A missing
                        // field or a body that is not JSON keeps the default text.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.has("message")) {
                            msg = jsonObject.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    entry.setStateError(response.code() + "", msg);
                } else {
                    response.close();
                    entry.setStateFinish();
                }
            }
        } else {
            entry.setStateError("404", "网络异常");
        }
    }

    /**
     * Fast path: gets a port from the server over HTTP, then streams the file to that port with
     * TcpUploadFile. Port-request errors are reported as in the plain path, and any failure after
     * a port is granted is reported as 404.
     */
    private void fastBackupShareFile(final ShareFileEntry entry) {
        File shareFile = new File(entry.getPath());
        if (shareFile.exists()) {
            entry.setStateUpload();
            Response response;
            // A 304 reply means ask again. The request repeats at once, with no delay or limit,
            // until another code or no response comes back.
            do {
                response = getFastBackupPort(entry);// 获取端口
            } while (response != null && response.code() == 304);
            if (response == null) {
                entry.setStateError("404", "网络异常");
            } else if (!response.isSuccessful()) {
                String msg = "网络异常";
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.has("message")) {
                        msg = jsonObject.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                entry.setStateError(response.code() + "", msg);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int port = jsonObject.getInt("port");
                    String ip = GlobalXUtil.get().getConnectIP(context).replace("http://", "").replace("https://", "").split(":")[0];
                    // 上传
                    boolean backupSucc = upload.upload(ip, port, entry.getPath(), new UploadProgressListener() {
                        @Override
                        public void onProgress(long totalBytes, long progress, boolean done) {
                            entry.setTotal(totalBytes);
                            entry.setProgress(progress);
                            BackupShareFileEvent.send(context, shareFileList, true);
                        }
                    });
                    if (backupSucc) {
                        entry.setStateFinish();
                    } else {
                        entry.setStateError("404", "网络异常");
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    entry.setStateError("404", "网络异常");
                }
            }
        } else {
            entry.setStateError("404", "网络异常");
        }
    }

    /**
     * Sends the file size as {"size": n}, with the same dsKey header and encoded name header as
     * the plain path. Returns null if the body or name cannot be built or the request throws an
     * IOException. 30000 is passed to sendRequest as its extra argument.
     */
    private Response getFastBackupPort(ShareFileEntry entry) {// 获取备份端口
        Response response = null;
        File shareFile = new File(entry.getPath());
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("size", shareFile.length());
        } catch (JSONException e) {
            e.printStackTrace();
            return response;
        }
        Map<String, String> headers = new HashMap<>(2);
        headers.put("dsKey", GlobalXUtil.get().getDsKey(context));
        try {
            headers.put("name", URLEncoder.encode(shareFile.getName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return response;
        }
        DiskFastUploadFileRH diskUploadFileInfoRh = new DiskFastUploadFileRH(context, bodyJson.toString(), headers);
        try {
            response = OkHttpUtils.getInstance().sendRequest(diskUploadFileInfoRh, 30000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

}
