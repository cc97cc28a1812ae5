/*
 * Cache key that wraps a single string and uses it for equality, hashing, toString and
 * getUriString. RotateProcessor builds it from "url:degree", so each rotation has its own entry.
 */
package com.obsavio.imageloader;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;

/**
 * 按url保存的缓存key
 */
public class RotateCacheKey implements CacheKey {
    private String url;

    public RotateCacheKey(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof RotateCacheKey) {
            RotateCacheKey oRotateCacheKey = (RotateCacheKey) o;
            return url.equals(oRotateCacheKey.url);
        }
        return false;
    }

    @Override
    public String toString() {
        return url;
    }

    @Override
    public boolean containsUri(Uri uri) {
        // True only when the URI's full string equals the stored text exactly.
        return url.equals(uri.toString());
    }

    @Override
    public String getUriString() {
        return url;
    }
}
