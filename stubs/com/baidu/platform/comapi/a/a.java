/*
 * Stand-in for the Baidu map SDK (not served by Maven Central): the owner of the callback in b.java; it hands the text on as it came.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

public class a {
    public interface a_2 {
        void a(String result);

        void a(HttpClient.HttpStateError error);
    }

    static String access$3600(a owner, String result) {
        return result;
    }
}
