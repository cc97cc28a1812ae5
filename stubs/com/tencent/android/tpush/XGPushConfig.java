/*
 * Stand-in for the Tencent XG push SDK (not served by Maven Central): no push service is reached, so there is no token.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static String getToken(Context context) {
        return "";
    }
}
