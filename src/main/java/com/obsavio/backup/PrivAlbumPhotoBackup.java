/*
 * Uploads one private-album photo to the router and reports the result through a Handler. backup()
 * runs on the thread pool: it checks that the doc's detail picture exists, builds the info JSON
 * and calls uploadFile(). On a 201 reply, uploadFile() sends the picture as type 3 and its 800 and
 * 200 thumbnails as types 2 and 1. The outcome returns as a what=0 message carrying success, code
 * and length, and MyHandler passes it to the subclass's callback().
 */
package com.obsavio.backup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obsavio.album.AlbumDoc;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.requestbuild.PrivaryBackupInfoRH;
import com.obsavio.util.FileMgr;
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

abstract class PrivAlbumPhotoBackup  {

    /**
     * Handler() binds to the Looper of the thread that constructs this object, so the object must
     * be built on a thread with a Looper, and callback() runs on that thread.
     */
    private final Handler handler = new MyHandler(this);

    public void backup(final Context context, final String ip, final AlbumDoc doc, final String userId, final String dsKey) {
        // ip is used as the URL prefix exactly as passed in.
        final String backupUrl = ip + "/ds-app-serv/privary/backup-file";
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                String pwd = doc.desc;
                String file = FileMgr.getPrivacyAlbumDocDir(context, userId, pwd) + File.separator + doc.detailPic.url;
                File f = new File(file);
                // A missing picture is reported at once with success false, code -2 and length 0,
                // without sending any request.
                if (!f.exists()) {
                    Message message = Message.obtain();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("success", false);
                    bundle.putInt("code", -2);
                    bundle.putLong("length", 0);
                    message.setData(bundle);
                    message.obj = doc;
                    handler.sendMessage(message);
                    return;
                }

                Map<String, String> headers = new HashMap<>();
                headers.put("dsKey", dsKey);
                headers.put("password", doc.desc);
                JSONObject json = new JSONObject();
                try {
                    json.put("fileId", doc.detailPic.url);
                    json.put("width", doc.width);
                    json.put("height", doc.height);
                    json.put("time", doc.time);
                    json.put("degree", doc.degree);
                    json.put("picTime", doc.picTime);
                    json.put("lat", doc.address.lat + "");
                    json.put("lng", doc.address.lng + "");
                    json.put("fileType", 0);
                    json.put("fileSize", f.length());
                    json.put("duration", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The code is 201 only when the info request and the type-3 upload both returned
                // 201. Otherwise it is the failing reply's code, or 0 when there was no file
                // response or an exception came before any code was set.
                int code = uploadFile(context, backupUrl, file, headers, json);
                boolean success = code == 201;
                // Read after the upload; this is the original picture's size in bytes.
                long length = f.length();
                Message message = Message.obtain();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putBoolean("success", success);
                bundle.putInt("code", code);
                bundle.putLong("length", length);
                message.setData(bundle);
                message.obj = doc;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Thumbnails are made only after the original is accepted; the 200 one is scaled from the 800
     * result, and neither thumbnail upload changes the returned code.
     */
    private int uploadFile(Context context, String backupUrl, String file, Map<String, String> headers, JSONObject json) {
        Response response;
        int code = 0;
        PrivaryBackupInfoRH privaryBackupInfoRH = new PrivaryBackupInfoRH(context, json.toString(), headers);
        try {
            response = OkHttpUtils.getInstance().sendRequest(privaryBackupInfoRH);
            response.close();
            if (response != null && response.code() == 201) {
                // The password goes only with the info request; type and fileId mark each file
                // upload.
                headers.remove("password");
                headers.put("type", "3");
                headers.put("fileId", json.getString("fileId"));
                response = OkHttpUtils.getInstance().uploadFile(backupUrl, headers, file);
                Util.closeQuietly(response);
                code = response == null ? 0 : response.code();
                if (code == 201) {
                    String thumb800 = OPOTools.makeThumb(context, file, 800);
                    headers.put("type", "2");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, thumb800));
                    String thumb200 = OPOTools.makeThumb(context, thumb800, 200);
                    headers.put("type", "1");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, thumb200));
                }
            } else {
                code = response == null ? 0 : response.code();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    protected abstract void callback(boolean success, AlbumDoc doc, long length, int code);

    /**
     * Static, holding a weak reference, so a queued message does not keep the backup object alive;
     * once the object is collected, results are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PrivAlbumPhotoBackup> mBackup;

        private MyHandler(PrivAlbumPhotoBackup backup) {
            this.mBackup = new WeakReference<>(backup);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mBackup.get() != null) {
                switch (msg.what) {
                    case 0: {
                        Bundle bundle = msg.getData();
                        boolean success = bundle.getBoolean("success");
                        long length = bundle.getLong("length");
                        int code = bundle.getInt("code");

                        // msg.obj carries the AlbumDoc, so callback() receives the same doc that
                        // was passed to backup().
                        mBackup.get().callback(success, (AlbumDoc) msg.obj, length, code);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
