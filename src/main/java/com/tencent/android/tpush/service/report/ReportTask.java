/*
 * Wraps a report request as a Runnable so it can be run later: report type 1 and type 2 each call
 * a different routine of the owning manager with the stored context, and any other type is only
 * logged.
 */
package com.tencent.android.tpush.service.report;

import android.content.Context;

import com.tencent.android.tpush.logging.Logger;

class ReportTask implements Runnable {
    Context context;
    int reportType;

    final SrvMessageManager owner;

    public ReportTask(SrvMessageManager srvMessageManager, Context context, int reportType) {
        owner = srvMessageManager;
        this.context = context;
        this.reportType = reportType;
    }

    @Override
    public void run() {
        // The report type picks which of the manager's report routines runs.
        switch (reportType) {
            case 1:
                // Type 1 passes null as the second argument.
                SrvMessageManager.access$3700(owner, context, null);
                break;
            case 2:
                // Type 2 passes -1 as its long argument.
                SrvMessageManager.access$3800(owner, context, -1L);
                break;
            // Any other value, such as 0 or 3, only logs an error, and nothing is reported.
            default:
                Logger.error("SrvMessageManager", "unknown report type");
                break;
        }
    }
}
