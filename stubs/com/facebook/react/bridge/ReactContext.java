/*
 * Stand-in for React Native (host of the app's native modules and views): the context the host hands to modules and views; it records what JS receives.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    /** One event as JS receives it: a device event (viewTag -1) or a view event. */
    public static class JsEvent {
        public final int viewTag;
        public final String name;
        public final Object data;

        JsEvent(int viewTag, String name, Object data) {
            this.viewTag = viewTag;
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return (viewTag < 0 ? "" : viewTag + ":") + name + " " + data;
        }
    }

    final Map<Class<?>, NativeModule> nativeModules;
    final List<JsEvent> jsEvents;
    WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
        nativeModules = new LinkedHashMap<>();
        jsEvents = Collections.synchronizedList(new ArrayList<JsEvent>());
    }

    protected ReactContext(Context base, ReactContext shared) {
        super(base);
        nativeModules = shared.nativeModules;
        jsEvents = shared.jsEvents;
        currentActivity = shared.currentActivity;
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getClass(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        return type.cast(nativeModules.get(type));
    }

    public List<NativeModule> getNativeModules() {
        return new ArrayList<>(nativeModules.values());
    }

    public boolean hasActiveCatalystInstance() {
        return true;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /** Every event JS has received so far, oldest first. */
    public List<JsEvent> getJsEvents() {
        synchronized (jsEvents) {
            return new ArrayList<>(jsEvents);
        }
    }

    public void recordJsEvent(int viewTag, String name, Object data) {
        jsEvents.add(new JsEvent(viewTag, name, data));
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        if (type == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return (T) new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    recordJsEvent(-1, eventName, data);
                }
            };
        }
        throw new IllegalArgumentException("no JS module " + type.getName());
    }
}
