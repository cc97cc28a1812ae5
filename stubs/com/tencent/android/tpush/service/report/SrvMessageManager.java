/*
 * Stand-in for the Tencent XG push SDK (not served by Maven Central): the report manager that ReportTask calls; it reports nothing.
 */
package com.tencent.android.tpush.service.report;

import android.content.Context;

public class SrvMessageManager {
    public static void access$3700(SrvMessageManager owner, Context context, Object report) {
    }

    public static void access$3800(SrvMessageManager owner, Context context, long since) {
    }
}
