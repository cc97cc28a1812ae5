/*
 * Measures how many bytes one app uid sends each second and reports the figure through
 * RouterSpeedStateEvent.sendSpeed. init builds the single instance and starts a one-thread
 * scheduler. That scheduler samples TrafficStats.getUidTxBytes every second and sends the
 * difference from the previous sample.
 */
package com.obsavio.util;

import android.content.Context;
import android.net.TrafficStats;
import android.support.annotation.NonNull;

import com.obsavio.reactevnet.RouterSpeedStateEvent;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TrafficStatsUtil {
    private static TrafficStatsUtil trafficStatsUtil;
    private int uid;
    private long lastTotalTxBytes = 0;
    /**
     * Guards start so that a repeat call does not create a second scheduler.
     */
    private Boolean isStart = false;

    private TrafficStatsUtil(int uid) {
        this.uid = uid;
    }

    /**
     * Double-checked under the class lock, so concurrent first calls create and start only one
     * instance; later calls keep the first uid and context.
     */
    public static void init(int uid, Context context) {
        if (null == trafficStatsUtil) {
            synchronized (TrafficStatsUtil.class) {
                if (null == trafficStatsUtil) {
                    trafficStatsUtil = new TrafficStatsUtil(uid);
                    trafficStatsUtil.start(context);
                }
            }
        }
    }

    public static TrafficStatsUtil get() {
        return trafficStatsUtil;
    }

    public void start(final Context context) {
        if (!isStart) {
            ScheduledThreadPoolExecutor executorService = new ScheduledThreadPoolExecutor(1, new TrafficStatsThreadFactory());
            isStart = true;
            // The baseline is taken before scheduling, so the first tick reports only the bytes
            // sent during the first second.
            lastTotalTxBytes = getTxBytes();
            executorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    long currentTxBytes = getTxBytes();
                    // Bytes sent since the last sample: readings of 120000 then 123500 give 3500.
                    // With a fixed delay, the gap is about one second plus the run time.
                    int speed = (int) (currentTxBytes - lastTotalTxBytes);
                    RouterSpeedStateEvent.sendSpeed(context, speed);
                    lastTotalTxBytes = currentTxBytes;

                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    private static class TrafficStatsThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("TrafficStatsThread");
            return thread;
        }
    }

    private long getTxBytes() {
        long txBytes = TrafficStats.getUidTxBytes(uid);
        // When per-uid counts are unsupported, every sample is 0, so the reported speed stays 0.
        if (txBytes == TrafficStats.UNSUPPORTED) {
            txBytes = 0;
        }
        return txBytes;
    }

}
