/*
 * Serves a device picture, or a video's thumbnail, as a JPEG at quality 60, below the 70 of
 * AndServerSysDetailsHandler. It reads fileId, width and fileType and requires isInMediaStore to
 * accept the path. For fileType 1, a thumbnail cached in video_img_cache under the path's hashCode
 * is used and is created on first use. The file is decoded with sampling by width, compressed into
 * memory, and set as the entity, and the time taken is logged.
 */
package com.obsavio.server;

import android.graphics.Bitmap;
import android.util.Log;

import com.obsavio.util.FileMgr;
import com.obsavio.util.OPOTools;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

// 公共   首页  大图片接口     SYSDay 的file path
public class AndServerSysPicHandler extends AndServerBaseHandler {

    private final static String TAG = AndServerSysPicHandler.class.getSimpleName();

    @Override
    public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        long startTime = System.currentTimeMillis();
        Map<String, String> map = HttpRequestParser.parse(httpRequest);
        String fileId = map.get("fileId");
        int fileType = 0;
        int fileRealSize = 0;
        try {
            // Parsing stops at the first failure, so a bad width leaves both fileRealSize and
            // fileType at 0, and the item is then treated as a picture.
            fileRealSize = Integer.valueOf(map.get("width"));
            Integer.valueOf(map.get("height"));
            fileType = Integer.valueOf(map.get("fileType"));
        } catch (Exception e) {

        }
        if(FileMgr.isExistSDCard() && isInMediaStore(fileId, fileType)) {
            if(fileType == 1){
                // videos are served through a cached thumbnail
                String path = FileMgr.getDiskFileCacheDir(context, "video_img_cache") + File.separator + fileId.hashCode();
                if (!new File(path).exists()) {
                    OPOTools.saveBitmap(context, OPOTools.getVideoThumbnail(fileId), path);
                }
                fileId = path;
            }
            // If the thumbnail could not be saved, this check fails and the response carries no
            // entity.
            if (new File(fileId).exists()) {
                Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(
                        fileId, fileRealSize);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bytes are buffered in memory so the entity length can be set from
                    // available() before sending.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    InputStream isBm = new ByteArrayInputStream(
                            baos.toByteArray());
                    httpResponse.setEntity(new InputStreamEntity(isBm, isBm.available()));
                    // Recycling is possible here because the compressed copy already holds the
                    // image.
                    bitmap.recycle();
                }
            }
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "耗时：" + (endTime - startTime));
    }

}
