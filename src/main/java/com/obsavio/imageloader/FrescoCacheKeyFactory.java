/*
 * Builds Fresco cache keys from an image's URI text, so that a server picture URL is keyed by the
 * part that starts at "picture?key=" and not by its host. The same trimming runs in each of the
 * four key methods. Bitmap keys carry resize, rotation and decode options. The postprocessed
 * variant also carries the postprocessor's own key, so each rotation gets a separate memory entry.
 * Encoded (disk) keys wrap only the trimmed string. One shared instance is registered with the
 * pipeline and reused by the disk-cache lookups in FrescoUtil, so both sides compute matching
 * keys.
 */
package com.obsavio.imageloader;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

import javax.annotation.Nullable;

/**
 * 自定义缓存key工厂，忽略掉URL中的域名前缀
 */
public class FrescoCacheKeyFactory implements CacheKeyFactory {

    /**
     * Path template with four format placeholders; it contains the "picture?key=" marker that
     * every key method looks for.
     */
    public static final String URL_ROUTE_PIC = "/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s";
    private static FrescoCacheKeyFactory sInstance = null;

    protected FrescoCacheKeyFactory() {
        super();
    }

    /**
     * Lazily creates one shared instance, guarded by the class lock so concurrent first calls
     * cannot create two.
     */
    public synchronized static FrescoCacheKeyFactory getInstance() {
        if (null == sInstance) {
            sInstance = new FrescoCacheKeyFactory();
        }

        return sInstance;
    }

    /**
     * Memory key for a plain decoded bitmap: the postprocessor key and name are passed as null, so
     * it never collides with a rotated copy keyed by the postprocessed variant.
     */
    public CacheKey getBitmapCacheKey(ImageRequest imageRequest, Object callerContext) {
        Uri uri = imageRequest.getSourceUri();

        String key;
        try {
            key = uri.toString();
            // For a URL containing "picture?key=", the key becomes the text starting at that
            // marker, so the same picture fetched through different hosts shares one entry; other
            // URIs keep their full string.
            if (key.contains("picture?key=")) {
                int firstPos = key.indexOf("picture?key=");
                key = String.valueOf(key.substring(firstPos, key.length() - 1));
            }
        } catch (Exception e) {
            // On any exception while trimming, the key falls back to the decimal hash code of the
            // full URI string.
            key = String.valueOf(uri.toString().hashCode());
        }

        return new BitmapMemoryCacheKey(key,
                imageRequest.getResizeOptions(),
                imageRequest.getRotationOptions(),
                imageRequest.getImageDecodeOptions(),
                null,
                null,
                callerContext);
    }

    public CacheKey getPostprocessedBitmapCacheKey(ImageRequest imageRequest, Object callerContext) {
        Uri uri = imageRequest.getSourceUri();
        String key;
        try {
            key = uri.toString();
            if (key.contains("picture?key=")) {
                int firstPos = key.indexOf("picture?key=");
                key = String.valueOf(key.substring(firstPos, key.length() - 1));
            }
        } catch (Exception e) {
            key = String.valueOf(uri.toString().hashCode());
        }
        CacheKey postprocessorCacheKey = null;
        String postprocessorName = null;
        // A RotateProcessor supplies a key built from its url and degree, so two angles of the
        // same picture are cached as different bitmaps.
        Postprocessor postprocessor = imageRequest.getPostprocessor();
        if (postprocessor != null) {
            postprocessorCacheKey = postprocessor.getPostprocessorCacheKey();
            postprocessorName = postprocessor.getClass().getName();
        }
        return new BitmapMemoryCacheKey(key,
                imageRequest.getResizeOptions(),
                imageRequest.getRotationOptions(),
                imageRequest.getImageDecodeOptions(),
                postprocessorCacheKey,
                postprocessorName,
                callerContext);
    }

    /**
     * Disk-cache key: only the trimmed URI string, with no size or rotation, so one downloaded
     * file serves every size and angle.
     */
    public CacheKey getEncodedCacheKey(final ImageRequest imageRequest, @Nullable Object callerContext) {
        Uri uri = imageRequest.getSourceUri();

        String key;
        try {
            key = uri.toString();
            if (key.contains("picture?key=")) {
                int firstPos = key.indexOf("picture?key=");
                key = String.valueOf(key.substring(firstPos, key.length() - 1));
            }
        } catch (Exception e) {
            key = String.valueOf(uri.toString().hashCode());
        }

        return new SimpleCacheKey(key);
    }

    /**
     * Same as the other encoded-key method, but trims the given sourceUri instead of the request's
     * own source URI.
     */
    public CacheKey getEncodedCacheKey(final ImageRequest imageRequest, final Uri sourceUri,
                                       @Nullable Object callerContext) {
        Uri uri = sourceUri;

        String key;
        try {
            key = uri.toString();
            if (key.contains("picture?key=")) {
                int firstPos = key.indexOf("picture?key=");
                key = String.valueOf(key.substring(firstPos, key.length() - 1));
            }
        } catch (Exception e) {
            key = String.valueOf(uri.toString().hashCode());
        }

        return new SimpleCacheKey(key);
    }
}
