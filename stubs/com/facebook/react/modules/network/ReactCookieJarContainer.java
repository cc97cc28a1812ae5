/*
 * Stand-in for React Native (host of the app's native modules and views): the cookie jar of the
 * shared OkHttp client. No jar is set in it, so it keeps no cookies.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.modules.network;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ReactCookieJarContainer implements CookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return Collections.<Cookie>emptyList();
    }
}
