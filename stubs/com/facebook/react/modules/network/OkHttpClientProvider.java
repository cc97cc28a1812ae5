/*
 * Stand-in for React Native (host of the app's native modules and views): the shared OkHttp client.
 * Plain Java, written from the app's callers; not the real library.
 * The system property "react.hostmap" ("host=http://127.0.0.1:PORT,host2=...") sends requests for
 * the app's fixed outside hosts to a base URL on this machine instead, so no run reaches the internet.
 */
package com.facebook.react.modules.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new HostMapInterceptor())
                    .cookieJar(new ReactCookieJarContainer())
                    .build();
        }
        return client;
    }

    /** Rewrites the scheme, host and port of a request whose host the "react.hostmap" property names. */
    public static class HostMapInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws java.io.IOException {
            Request request = chain.request();
            String target = hostMap().get(request.url().host());
            if (target != null) {
                HttpUrl base = HttpUrl.parse(target);
                HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }

        private static Map<String, String> hostMap() {
            Map<String, String> map = new HashMap<>();
            String setting = System.getProperty("react.hostmap", "");
            for (String entry : setting.split(",")) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
                }
            }
            return map;
        }
    }
}
