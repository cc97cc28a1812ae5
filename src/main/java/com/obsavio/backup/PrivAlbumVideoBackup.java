/*
 * Uploads one private-album video to the server in stages and reports the outcome through a
 * Handler. backup sets the per-call fields and the target URL. upload then runs on a pool thread
 * and calls uploadFile, which posts the video's metadata, then the video file, then two
 * thumbnails. The outcome goes into a Message: what holds a status code and obj holds the doc.
 * MyHandler turns that Message into a single callBack call on the thread that built this object,
 * and callers get the result only by overriding callBack.
 */
package com.obsavio.backup;

import android.content.Context;
import android.graphics.Bitmap;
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

class PrivAlbumVideoBackup {

    private static final int ERROR = 1;
    /**
     * upload rewrites an HTTP 201 result to this value before posting it. The handler maps it back
     * to status 201 for callBack.
     */
    private static final int VIDEO_SUCCESS = 2;

    private String pwd;
    private String upload_url;
    private String dsKey;
    protected Context context;
    private String userId;
    private String parentPath;
    protected AlbumDoc doc;

    /**
     * Built together with the object, so it binds to the constructing thread's Looper. That thread
     * must have a Looper, and every callBack runs on it.
     */
    private MyHandler handler = new MyHandler(this);

    public void backup(Context context, String ip, AlbumDoc doc, String userId, String dsKey) {
        pwd = doc.desc;
        this.doc = doc;
        this.context = context;
        this.dsKey = dsKey;
        this.userId = userId;
        upload_url = ip + "/ds-app-serv/privary/backup-file";
        // The doc's desc is used both as the directory password here and as the password header in
        // upload.
        parentPath = getDocDirPath() + File.separator;
        upload(doc);
    }

    protected void upload(final AlbumDoc doc) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                // The same map is passed to uploadFile, which adds type and fileId to it between
                // uploads.
                Map<String, String> headers = new HashMap<>();
                headers.put("dsKey", dsKey);
                headers.put("password", doc.desc);


                // A missing file posts a -2 message with length 0, which the handler turns into
                // a failure callback with status -2.
                File file = new File(parentPath + doc.topPic.topUrl);
                if (!file.exists()) {
                    Message msg = Message.obtain();
                    msg.what = -2;
                    msg.obj = doc;
                    Bundle data = new Bundle();
                    data.putLong("fileLength", 0);
                    msg.setData(data);
                    handler.sendMessage(msg);
                    return;
                }

                // A JSONException is only logged, so the request still goes out with whatever
                // fields were set before it. lat and lng are sent as strings, and duration is
                // integer-divided by 1000, so 65400 becomes 65.
                JSONObject json = new JSONObject();
                try {
                    json.put("fileId", doc.topPic.topUrl);
                    json.put("width", doc.width);
                    json.put("height", doc.height);
                    json.put("time", doc.time);
                    json.put("degree", doc.degree);
                    json.put("lat", "" + doc.address.lat);
                    json.put("lng", "" + doc.address.lng);
                    json.put("fileType", 1);
                    json.put("fileSize", file.length());
                    json.put("duration", doc.duration / 1000L);
                    json.put("picTime", doc.picTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both paths are in the doc directory: topPic.topUrl names the video file and
                // detailPic.url names its thumbnail, which uploadFile creates if it is absent.
                int uploadResult = uploadFile(upload_url, parentPath + doc.topPic.topUrl, parentPath + doc.detailPic.url,
                        headers, json);

                Message msg = Message.obtain();

                // Only 201 counts as success. 0 (no response or an exception) and any other code
                // are posted unchanged for the handler to sort.
                if (201 == uploadResult) {
                    uploadResult = VIDEO_SUCCESS;
                }

                msg.what = uploadResult;

                msg.obj = doc;
                Bundle data = new Bundle();
                // The length is read again after the upload and reported to callBack on success
                // and failure alike.
                data.putLong("fileLength", file.length());
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * @return 0 网络异常 其他Server返回的错误码
     */
    private int uploadFile(String url, String filePath, String thumbFilePath, Map<String, String> headers,
                           JSONObject value) {

        // Stays 0 when an IOException or JSONException cuts the sequence short, and the handler
        // then reports status 0.
        int status = 0;
        PrivaryBackupInfoRH rh = new PrivaryBackupInfoRH(context, value.toString(), headers);
        try {
            Response response = OkHttpUtils.getInstance().sendRequest(rh);
            // The body is closed before the code is checked; the status code can still be read
            // after closing.
            response.close();
            if (response.code() == 201) {

                // The file upload carries type 3 and the same fileId as the metadata request.
                headers.put("type", "3");
                headers.put("fileId", value.getString("fileId"));
                response = OkHttpUtils.getInstance().uploadFile(url, headers, filePath);
                Util.closeQuietly(response);

                // A null response gives 0. The thumbnail uploads below neither change status nor
                // report their own failures.
                status = response == null ? 0 : response.code();
                if (status == 201) {
                    File file = new File(thumbFilePath);
                    // If no thumbnail is on disk, one is taken from the video file and saved at
                    // thumbFilePath before the resized copies are made.
                    if (!file.exists()) {
                        Bitmap bitmap = OPOTools.getVideoThumbnail(filePath);
                        OPOTools.saveBitmap(context, bitmap, thumbFilePath);
                    }
                    // 上传大图
                    String thumbPicPath800 = OPOTools.makeThumb(context, thumbFilePath, 800);
                    headers.put("type", "2");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(url, headers, thumbPicPath800));
                    // 上传图片
                    String thumbPicPath200 = OPOTools.makeThumb(context, thumbPicPath800, 200);
                    headers.put("type", "1");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(url, headers, thumbPicPath200));
                }
            } else {
                status = response.code();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Empty hook, called once per upload. success is true only with status 201, and status is one
     * of -2, 0, 201, 403, 404, 501 or 502.
     */
    protected void callBack(boolean success, AlbumDoc doc, long fileLength, int status) {

    }

    private String getDocDirPath() {
        return FileMgr.getPrivacyAlbumDocDir(context, userId, pwd);
    }

    private static class MyHandler extends Handler {

        /**
         * Weak, so that queued messages do not keep the backup object alive; once it is collected,
         * messages are dropped without a callback.
         */
        private WeakReference<PrivAlbumVideoBackup> mBackup;

        private MyHandler(PrivAlbumVideoBackup backup) {
            mBackup = new WeakReference<>(backup);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mBackup.get() == null) {
                return;
            }

            long fileLength = msg.getData().getLong("fileLength");
            switch (msg.what) {
                // -2 gives one callback with status -2 and length 0.
                case -2:
                    mBackup.get().callBack(false, (AlbumDoc) msg.obj, 0, -2);
                    break;
                case ERROR:
                    mBackup.get().callBack(false, (AlbumDoc) msg.obj, fileLength, 0);
                    break;
                case VIDEO_SUCCESS:
                    mBackup.get().callBack(true, (AlbumDoc) msg.obj, fileLength, 201);
                    break;
                case 403:
                case 404:
                case 501:
                case 502:
                    mBackup.get().callBack(false, (AlbumDoc) msg.obj, fileLength, msg.what);
                    break;
                default:
                    // Any unlisted code, such as 500, is reported as status 0, the same as a
                    // network failure.
                    mBackup.get().callBack(false, (AlbumDoc) msg.obj, fileLength, 0);
                    break;
            }

        }
    }
}
