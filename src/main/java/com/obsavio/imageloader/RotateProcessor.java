package com.obsavio.imageloader;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.obsavio.util.OPOTools;

import javax.annotation.Nullable;

/**
 * 图片旋转
 */
public class RotateProcessor extends BasePostprocessor {
    private int degree = 0;
    private String url;

    public RotateProcessor(int degree, String url) {
        super();
        this.degree = degree;
        this.url = url;
    }

    @Override
    public String getName() {
        return "RotateProcessor";
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory bitmapFactory) {

        Bitmap newBitmap = OPOTools.rotateBitmap(bitmap, degree);

        // The rotated image is copied into a bitmap owned by the pipeline.
        CloseableReference<Bitmap> result = bitmapFactory.createBitmap(newBitmap.getWidth(), newBitmap.getHeight(),
                newBitmap.getConfig());

        try {
            process(result.get(), newBitmap);
            // The returned clone holds its own reference. The finally block releases the local
            // one, including when the copy throws.
            return CloseableReference.cloneOrNull(result);
        } finally {
            CloseableReference.closeSafely(result);
            // The source belongs to the pipeline and stays. A rotated copy made here is no longer
            // needed once copied into the result.
            if (newBitmap != bitmap) {
                newBitmap.recycle();
            }
        }
    }

    @Override
    public void process(Bitmap dest) {
        super.process(dest);
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        super.process(dest, source);
    }

    @Nullable
    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Built from the url and the degree, so each rotation of a url has its own entry.
        return new RotateCacheKey(url + ":" + degree);
    }
}
