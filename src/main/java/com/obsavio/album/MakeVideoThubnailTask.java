/*
 * AsyncTask that, on its background thread, grabs a thumbnail of the video at path with OPOTools
 * and saves it to cachePath. Arguments passed to execute are ignored, and the result is false when
 * the video file does not exist.
 */
package com.obsavio.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obsavio.util.OPOTools;

import java.io.File;

public class MakeVideoThubnailTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private String cachePath;
    private String path;

    public MakeVideoThubnailTask(Context context, String path, String cachePath) {
        this.context = context;
        this.cachePath = cachePath;
        this.path = path;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean saved = false;
        if (!new File(path).exists()) {
            saved = false;
        } else {
            Bitmap bitmap = OPOTools.getVideoThumbnail(path);
            OPOTools.saveBitmap(context, bitmap, cachePath);
            saved = true;
        }

        return saved;
    }
}
