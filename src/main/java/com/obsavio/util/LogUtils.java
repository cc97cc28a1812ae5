package com.obsavio.util;

import android.util.Log;

/**
 * Debug log with one fixed tag.
 */
public class LogUtils {
    private static final String TAG = "OPO";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
