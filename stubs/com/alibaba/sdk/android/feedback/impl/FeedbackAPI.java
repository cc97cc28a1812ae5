/*
 * Stand-in for the Alibaba feedback SDK (not served by Maven Central): a plain stand-in that keeps the extra info and counts how often the feedback page was opened.
 */
package com.alibaba.sdk.android.feedback.impl;

import org.json.JSONObject;

public class FeedbackAPI {
    public static volatile JSONObject appExtInfo;
    public static volatile int openCount;

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        openCount++;
    }
}
