/*
 * Uploads one local video with its metadata and two thumbnails to a backup server on a pool
 * thread, then reports the outcome through the abstract callBack on the thread whose Looper the
 * handler was created on. backup stores the key, context and URL, and the worker started by upload
 * reads them later, so backup must set them before that work runs. The worker first posts the file
 * metadata through SystemBackupInfoRH. Only on a 201 reply does it send the video (type 3), an 800
 * thumbnail (type 2) and a 200 thumbnail (type 1). The resulting code travels as a Message to
 * MyHandler, which turns it into callBack arguments.
 */
package com.obsavio.backup;

import android.content.Context;
import android.graphics.Bitmap;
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

public abstract class SystemAlbumVideoBackup {
    /**
     * Message what values for failure and success; the worker also uses -2 and raw HTTP codes as
     * what.
     */
    private static final int ERROR = 1;
    private static final int VIDEO_SUCCESS = 2;
    /**
     * Created with the object, so the no-argument Handler binds to the Looper of the constructing
     * thread, which must have one.
     */
    private final MyHandler handler = new MyHandler(this);
    private String upload_url;
    private String dsKey;
    protected Context context;

    public void backup(Context context, String ip, final AlbumDoc doc, String dsKey, final String folderId) {
        this.dsKey = dsKey;
        this.context = context;
        upload_url = ip + "/ds-app-serv/system/backup-file";
        upload(doc, folderId);
    }

    private void upload(final AlbumDoc doc, final String folderId) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<>();
                headers.put("dsKey", dsKey);
                // The folderId header is sent only when a folder is given.
                if (folderId != null) headers.put("folderId", folderId);
                File f = new File(doc.getFilePath());
                String fileId = doc.getFileId();
                // A missing file is reported as code -2 with length 0, and no request is made.
                if (!f.exists()) {
                    Message msg = Message.obtain();
                    msg.what = -2;
                    Bundle data = new Bundle();
                    data.putString("fileId", fileId);
                    data.putLong("fileLength", 0);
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
                    json.put("lat", "" + doc.address.lat);
                    json.put("lng", "" + doc.address.lng);
                    json.put("fileType", 1);
                    json.put("fileSize", f.length());
                    // Duration is divided by 1000 before sending; lat and lng go as strings.
                    json.put("duration", doc.duration / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // topPic.topUrl is the path of the video sent as the original, and detailPic.url
                // is where the thumbnail is read or created.
                int code = uploadFile(upload_url, doc.topPic.topUrl,doc.detailPic.url, headers, json);
                // Only 201 counts as success; the length is read from the file again at this
                // point.
                if (code == 201) {
                    Message msg = Message.obtain();
                    msg.what = VIDEO_SUCCESS;
                    Bundle data = new Bundle();
                    data.putString("fileId", fileId);
                    data.putLong("fileLength", f.length());
                    msg.setData(data);
                    msg.obj = doc;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    // Any other code, including 0 when no reply came, becomes what; with no Bundle
                    // set, the handler reads length 0 and a null fileId.
                    msg.what = code;
                    msg.obj = doc;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns 0 when the request fails before a status is read, the metadata status when that is
     * not 201, and otherwise the status of the video upload. The headers map is changed in place:
     * type and fileId are added, and type is overwritten for each thumbnail.
     */
    private int uploadFile(String url, String filePath, String thumbFilePath, Map<String, String> headers, JSONObject value) {
        int code = 0;
        SystemBackupInfoRH systemBackupInfoRH = new SystemBackupInfoRH(context, value.toString(), headers);
        try {
            Response response = OkHttpUtils.getInstance().sendRequest(systemBackupInfoRH);
            response.close();
            if (response.code() == 201) {
                // Type 3 marks the original video; the thumbnails below use 2 for 800 and 1 for
                // 200.
                headers.put("type", "3");
                headers.put("fileId", value.getString("fileId"));
                Response res = OkHttpUtils.getInstance().uploadFile(url, headers, filePath);
                Util.closeQuietly(res);
                // A null reply leaves code at 0, which the handler reports as a failure.
                if (res != null) {
                    code = res.code();
                }
                if (code == 201) {
                    // If no thumbnail exists yet, one is taken from the video and saved at
                    // thumbFilePath before resizing.
                    File thumbFile = new File(thumbFilePath);
                    if (!thumbFile.exists()) {
                        Bitmap bitmap = OPOTools.getVideoThumbnail(filePath);
                        OPOTools.saveBitmap(context,bitmap, thumbFilePath);
                    }
                    // The 200 thumbnail is made from the 800 one, so this step must come first.
                    String thumb800FilePath = OPOTools.makeThumb(context,thumbFilePath, 800);
                    headers.put("type", "2");
                    // Thumbnail replies are closed unread and do not change the returned code.
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(url, headers, thumb800FilePath));

                    // 上传200
                    String thumb200FilePath = OPOTools.makeThumb(context,thumb800FilePath, 200);
                    headers.put("type", "1");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(url, headers, thumb200FilePath));
                }
            } else {
                code = response.code();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return code;
    }


    /**
     * 上传回调
     *
     * @param isSuccess 是否上传成功
     * @param doc       上传文件的doc
     * @param length    文件长度
     * @param code      返回结果
     */
    private void callBack(boolean isSuccess, AlbumDoc doc, long length, int code) {
        // Failure callbacks go through here and carry an empty fileId.
        callBack(isSuccess, doc, length, code, "");
    }

    /**
     * Called from MyHandler on the handler's thread. On success code is 201 and fileId is the one
     * sent. A missing file gives -2. 403, 404, 501 and 502 arrive as received, and any other
     * failure gives 0.
     */
    protected abstract void callBack(boolean isSuccess, AlbumDoc doc, long length, int code, String fileId);

    /**
     * Holds the backup only weakly, so queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SystemAlbumVideoBackup> mBackup;

        private MyHandler(SystemAlbumVideoBackup backup) {
            mBackup = new WeakReference<SystemAlbumVideoBackup>(backup);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mBackup.get() != null) {
                long fileLength = msg.getData().getLong("fileLength");
                final String fileId = msg.getData().getString("fileId");
                // Example: what 404 gives callBack(false, doc, 0, 404), while what 500 falls to
                // default and gives code 0.
                switch (msg.what) {
                    case VIDEO_SUCCESS:
                        mBackup.get().callBack(true, (AlbumDoc) msg.obj, fileLength, 201, fileId);
                        break;
                    case ERROR:
                        mBackup.get().callBack(false, (AlbumDoc) msg.obj, fileLength, 0);
                        break;
                    case 403:
                    case 404:
                    case 501:
                    case 502:
                        mBackup.get().callBack(false, (AlbumDoc) msg.obj, fileLength, msg.what);
                        break;
                    case -2:
                        mBackup.get().callBack(false, (AlbumDoc) msg.obj, 0, -2);
                        break;
                    default:
                        mBackup.get().callBack(false, (AlbumDoc) msg.obj, fileLength, 0);
                        break;
                }
            }
        }
    }


}
