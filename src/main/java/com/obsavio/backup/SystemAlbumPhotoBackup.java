/*
 * Backs up one photo over HTTP on a pool thread and delivers the result to the subclass's callback
 * on the Handler's thread. backup() builds the info JSON and calls uploadFile(), which posts the
 * info, uploads the original and, if that succeeds, makes and uploads 800 and 200 thumbnails.
 * Either way the outcome travels in a Message with what = 0 that MyHandler unpacks.
 */
package com.obsavio.backup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obsavio.album.AlbumDoc;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.SystemBackupInfoRH;
import com.obsavio.util.OPOTools;
import com.obsavio.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SystemAlbumPhotoBackup {

    private Context context;
    /**
     * The implicit Handler() constructor binds to the Looper of the thread that creates this
     * object, so it must be built on a Looper thread, and callback runs there.
     */
    private final Handler handler = new MyHandler(this);

    /**
     * 备份 单个 photo 类型文件
     *
     * @param context 上下文
     * @param doc     备份的文件
     * @param dsKey   dsKey
     */
    public void backup(Context context, final String ip, final AlbumDoc doc, final String dsKey, final String folderId) {
        // Stored for uploadFile; a later call replaces it.
        this.context = context;

        final String backupUrl = ip + "/ds-app-serv/system/backup-file";
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<>();
                headers.put("dsKey", dsKey);

                if (folderId != null) {
                    headers.put("folderId", folderId);
                }

                String filePath = doc.getFilePath();
                String fileId = doc.getFileId();

                File f = new File(filePath);
                // A missing file is reported at once with code -2 and memory 0, and no request is
                // sent.
                if (!f.exists()) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putBoolean("success", false);
                    data.putInt("code", -2);
                    data.putLong("memory", 0);
                    data.putString("fileId", fileId);
                    msg.setData(data);
                    msg.obj = doc;

                    handler.sendMessage(msg);
                    return;
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("fileId", fileId);
                    json.put("width", doc.width);
                    json.put("height", doc.height);
                    json.put("time", doc.time);
                    json.put("degree", doc.degree);
                    json.put("lat", doc.address.lat + "");
                    json.put("lng", doc.address.lng + "");
                    json.put("fileType", 0);
                    json.put("fileSize", f.length());
                    json.put("duration", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int code = uploadFile(backupUrl, filePath, headers, json);

                Boolean isSuccess = false;

                // Only a 201, which uploadFile returns when the original upload succeeded, counts
                // as success.
                if (code == 201) {
                    isSuccess = true;
                }

                Message msg = Message.obtain();
                msg.what = 0;
                Bundle data = new Bundle();
                data.putBoolean("success", isSuccess);
                data.putInt("code", code);
                // The original's size is reported even when the upload failed.
                data.putLong("memory", f.length());
                data.putString("fileId", fileId);
                msg.setData(data);
                msg.obj = doc;

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Returns the info response's code if it isn't 201, 0 if the original upload is null or not
     * 201, 201 if the original upload succeeded (thumbnail results are ignored), and 0 on
     * IOException or JSONException. For example, info 500 gives 500, while info 201 with the
     * original upload at 413 gives 0.
     */
    private int uploadFile(String backupUrl, String filePath, Map<String, String> headers, JSONObject value) {
        SystemBackupInfoRH systemBackupInfoRH =
                new SystemBackupInfoRH(context, value.toString(), headers);

        int code = 0;

        try {
            Response response = OkHttpUtils.getInstance().sendRequest(systemBackupInfoRH);
            response.close();

            if (response.code() == 201) {
                headers.remove("password");
                headers.put("type", "3");
                headers.put("fileId", value.getString("fileId"));

                Response r = OkHttpUtils.getInstance().uploadFile(backupUrl, headers, filePath);
                Util.closeQuietly(r);
                if (r != null) {
                    code = r.code();
                }

                if (code == 201) {
                    // 创建 resize image
                    // 制作 detail 缩略图
                    String filePath2 = OPOTools.makeThumb(context, filePath, 800);
                    // The detail thumbnail comes from the original, and the preview comes from the
                    // detail thumbnail.
                    headers.put("type", "2");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, filePath2));
                    // 制作 preview 缩略图
                    filePath = OPOTools.makeThumb(context, filePath2, 200);
                    headers.put("type", "1");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, filePath));
                } else {
                    code = 0;
                }
            } else {
                code = response.code();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    protected abstract void callback(boolean success, AlbumDoc albumDoc,
                                     long fileSize, int code, String fileId);

    /**
     * Holds the backup object only weakly, so queued messages don't keep it alive; once it is
     * collected, results are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<SystemAlbumPhotoBackup> mBackup;

        private MyHandler(SystemAlbumPhotoBackup backup) {
            mBackup = new WeakReference<>(backup);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mBackup.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    boolean success = data.getBoolean("success");
                    long memory = data.getLong("memory");
                    int code = data.getInt("code");
                    String fileId = data.getString("fileId");
                    mBackup.get().callback(success, (AlbumDoc) msg.obj, memory, code, fileId);
                    break;
                default:
                    break;
            }
        }
    }
}
