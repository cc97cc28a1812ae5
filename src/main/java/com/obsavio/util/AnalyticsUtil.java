/*
 * Thin wrapper over the Umeng MobclickAgent. init configures it once with the channel from
 * UserModule, and the other methods forward page, event and profile calls. onStartPage and
 * onPageEnd share lastName, which keeps page timing to one open page at a time.
 */
package com.obsavio.util;

import android.content.Context;

import com.obsavio.module.UserModule;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class AnalyticsUtil {

    private static String lastName = "";

    public static void init(final Context context) {
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context,
                "YOUR_UMENG_APP_KEY", UserModule.getChannelFM(context));
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    public static void onStartPage(String pageName) {
        // Repeating the current page is ignored. A different page first ends the open one, e.g.
        // starting A then B sends start A, end A, start B.
        if (!lastName.equals(pageName)) {
            if (!lastName.equals("")) {
                onPageEnd(lastName);
            }

            MobclickAgent.onPageStart(pageName);
            lastName = pageName;

        }

    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
        // lastName is cleared whatever name was passed, so ending a page other than the open one
        // still forgets the open one.
        lastName = "";

    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        // A null map uses the overload without attributes.
        if (map == null)
            MobclickAgent.onEvent(context, eventId);
        else
            MobclickAgent.onEvent(context, eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, Integer value) {
        MobclickAgent.onEventValue(context, eventId, map, value);
    }

    public static void onStructureEvent(Context context, List<String> keyPath, Integer value, String label) {
        // value must be non-null because it is unboxed. The label is sent with a "label:" prefix.
        MobclickAgent.onEvent(context, keyPath, value.intValue(), "label:" + label);

    }

    public static void onProfileSignIn(String channel, String userId) {
        MobclickAgent.onProfileSignIn(channel, userId);

    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();

    }

}
