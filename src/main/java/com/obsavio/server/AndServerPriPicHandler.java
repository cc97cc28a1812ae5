/*
 * Serves one private album picture as a JPEG. It reads privPw, fileId and width from the request,
 * then walks the handler's cursor for that password. For a document whose detailPic.url equals
 * fileId and whose file exists in the user's privacy directory, it decodes a bitmap sampled to the
 * requested width. The bitmap is rotated by the stored degree and becomes the response entity.
 * When nothing matches, no entity is set.
 */
package com.obsavio.server;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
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

// 公共  隐私图片接口   --- pwd 密码
public class AndServerPriPicHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        Map<String, String> map = HttpRequestParser.parse(httpRequest);
        String pwd = map.get("privPw");
        String fileId = map.get("fileId");
        int fileRealSize = 0;
        try {
            // If width fails to parse, fileRealSize stays 0; height is parsed only as a check, so
            // a bad height after a good width keeps the width.
            fileRealSize = Integer.valueOf(map.get("width"));
            Integer.valueOf(map.get("height"));
        } catch (Exception e) {

        }
        Cursor cursor = handler.getCursor(pwd);
        // The loop does not stop at a match, so each matching document is decoded in turn and the
        // entity set last is the one sent.
        while (cursor.moveToNext()) {
            AlbumDoc albumDoc = handler.getDayDocByCursor(cursor, pwd);
            if (albumDoc.detailPic.url.equals(fileId)) {
                String privacyAlbumDocDir = FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), pwd);
                String path = privacyAlbumDocDir + File.separator + albumDoc.detailPic.url;
                if (new File(path).exists()) {
                    Bitmap bitmap = OPOTools.decodeSampledBitmapFromResource(
                            path, fileRealSize);
                    if (bitmap != null) {
                        int degree = albumDoc.degree;
                        // Only a positive stored degree triggers rotation; 0 or a negative value
                        // sends the bitmap as decoded.
                        if (degree > 0) {
                            bitmap = OPOTools.rotateBitmap(bitmap, degree);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The image is compressed into memory at JPEG quality 80 so its full byte
                        // count is known when the entity length is set from available().
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        InputStream isBm = new ByteArrayInputStream(
                                baos.toByteArray());
                        httpResponse.setEntity(new InputStreamEntity(isBm, isBm.available()));
                        // The bitmap can be recycled here because the compressed bytes already sit
                        // in the byte array.
                        bitmap.recycle();
                    }
                }
            }
        }
        cursor.close();
    }

}
