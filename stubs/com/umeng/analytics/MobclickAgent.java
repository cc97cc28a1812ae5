/*
 * Stand-in for the Umeng analytics SDK (not served by Maven Central): a plain stand-in that sends nothing and keeps the pages and events reported, for a run to read.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** What was reported, oldest first, e.g. "pageStart:home" or "event:10013". */
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    public static class UMAnalyticsConfig {
        public final String channel;

        /**
         * This stub keeps only the channel and drops the context and app key, which the Umeng SDK
         * uses to identify the app.
         */
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        reported.add("start:" + config.channel);
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * This stub ignores the flag; in the Umeng SDK it switches its capture of uncaught exceptions
     * on or off.
     */
    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void onPageStart(String page) {
        reported.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        reported.add("pageEnd:" + page);
    }

    public static void onEvent(Context context, String eventId) {
        reported.add("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        reported.add("event:" + eventId + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        reported.add("eventValue:" + eventId + map + "=" + value);
    }

    public static void onEvent(Context context, List<String> keyPath, int value, String label) {
        reported.add("structure:" + keyPath + "=" + value + " " + label);
    }

    public static void onProfileSignIn(String provider, String userId) {
        reported.add("signIn:" + provider + ":" + userId);
    }

    public static void onProfileSignOff() {
        reported.add("signOff");
    }
}
