/*
 * Stand-in for the Tencent XG push SDK (not served by Maven Central): no push service is reached;
 * it answers with the token a run hands it, else none.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private static String token = "";

    /** The token the push service gives from now on; null or "" is none. */
    public static void setToken(String registered) {
        token = registered == null ? "" : registered;
    }

    public static String getToken(Context context) {
        return token;
    }
}
