/*
 * Serves one privacy-album picture, chosen by the privPw and fileId query parameters, as a JPEG
 * body. It scans the album's rows for that password, and for the row whose file id matches and
 * whose file exists it decodes the file, rotates it by the stored degree when positive, re-encodes
 * it at quality 100 and sets the bytes as the response entity. When no row matches or decoding
 * fails no entity is set.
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

public class AndServerPriDetailsPicHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String,String> map = HttpRequestParser.parse(request);
        String pwd = map.get("privPw");
        String fileId = map.get("fileId");
        try {
            Integer.valueOf(map.get("width")).intValue();
            Integer.valueOf(map.get("height")).intValue();
        } catch (Exception e) {
        }
        Cursor cursor = handler.getCursor(pwd);
        AlbumDoc albumDoc;
        Bitmap bitmap;
        // The loop keeps going after a match, so if several rows share the file id the last one
        // decoded sets the entity.
        while (cursor.moveToNext()){
            albumDoc = handler.getDayDocByCursor(cursor,pwd);
            if (albumDoc.detailPic.url.equals(fileId) ){
                String path = FileMgr.getPrivacyAlbumDocDir(this.context,GlobalXUtil.get().getUserId(this.context),pwd)
                        +File.separator+albumDoc.detailPic.url;
                if(new File(path).exists()) {
                    try{
                        bitmap = OPOTools.decodeSampledBitmapFromResource(path, 0);
                        if (bitmap != null) {
                            int degree = albumDoc.degree;
                            if (degree > 0) {
                                bitmap = OPOTools.rotateBitmap(bitmap, degree);
                            }
                            // The bitmap is fully encoded into memory first, so the entity length
                            // is known; available() on a ByteArrayInputStream is the full byte
                            // count.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                            response.setEntity(new InputStreamEntity(isBm,isBm.available()));
                            // Recycled once its bytes are in the stream, freeing the pixel memory.
                            bitmap.recycle();

                        }
                    }catch (Exception e){
                    }
                }
            }
        }
        cursor.close();

    }
}
