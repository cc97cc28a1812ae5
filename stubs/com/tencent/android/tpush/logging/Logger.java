/*
 * Stand-in for the Tencent XG push SDK (not served by Maven Central): its log.
 */
package com.tencent.android.tpush.logging;

public class Logger {
    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
