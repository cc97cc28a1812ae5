/*
 * Forwards analytics calls from JS to AnalyticsUtil: page start and end, named events with
 * attributes, structured events keyed by a path, and profile sign-in and sign-off. Each method
 * only turns the bridge types (ReadableMap, ReadableArray) into plain Java maps and lists, and
 * passes the application context where AnalyticsUtil takes one. JS decides the order of page and
 * profile calls.
 */
package com.obsavio.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.obsavio.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page, event and profile reports from JS, handed to AnalyticsUtil.
 */
public class AnalyticsModule extends ReactContextBaseJavaModule {

    public AnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS reaches this module under this exact name in NativeModules.
        return "AnalyticsModule";
    }

    @ReactMethod
    public void onStartPage(String pageName) {
        AnalyticsUtil.onStartPage(pageName);
    }

    @ReactMethod
    public void onPageEnd(String pageName) {
        AnalyticsUtil.onPageEnd(pageName);
    }

    /** A null map sends the event without attributes. */
    @ReactMethod
    public void onEvent(String eventId, ReadableMap map) {
        Map<String, String> attributes = null;
        if (map != null) {
            attributes = new HashMap<>();
            // toHashMap gives JS numbers as Double, so String.valueOf turns 3 into "3.0". A null
            // value becomes "null" and a nested object becomes its map text.
            for (Map.Entry<String, Object> entry : map.toHashMap().entrySet()) {
                attributes.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        AnalyticsUtil.onEvent(getReactApplicationContext(), eventId, attributes);
    }

    @ReactMethod
    public void onStructureEvent(ReadableArray keyPath, int value, String label) {
        // The list keeps the JS array's order; an empty array gives an empty list.
        List<String> path = new ArrayList<>();
        for (int i = 0; i < keyPath.size(); i++) {
            path.add(keyPath.getString(i));
        }
        AnalyticsUtil.onStructureEvent(getReactApplicationContext(), path, value, label);
    }

    @ReactMethod
    public void onProfileSignIn(String channel, String userId) {
        AnalyticsUtil.onProfileSignIn(channel, userId);
    }

    @ReactMethod
    public void onProfileSignOff() {
        AnalyticsUtil.onProfileSignOff();
    }
}
