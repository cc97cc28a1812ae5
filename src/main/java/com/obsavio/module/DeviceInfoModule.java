/*
 * Exposes facts held by the AppInfoMgr singleton to JS: the version name and code as module
 * constants, and the Wi-Fi address and a connectivity check through callbacks. Nothing is cached
 * here; each call asks AppInfoMgr again.
 */
package com.obsavio.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.util.AppInfoMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone and app facts that AppInfoMgr gathers, for JS.
 */
public class DeviceInfoModule extends ReactContextBaseJavaModule {

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DeviceInfoModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        // React Native reads these once when the module is set up, so they suit values that stay
        // the same while the app runs.
        Map<String, Object> constants = new HashMap<>();
        constants.put("versionName", AppInfoMgr.get().versionName);
        constants.put("versionCode", AppInfoMgr.get().versionCode);
        return constants;
    }

    /** The phone's Wi-Fi address, or null with Wi-Fi off. */
    @ReactMethod
    public void getIP(Callback callback) {
        callback.invoke(AppInfoMgr.get().getIP());
    }

    @ReactMethod
    public void isCanConnected(Callback callback) {
        // The check needs a context, so the React application context is passed through.
        callback.invoke(AppInfoMgr.get().isCanConnected(getReactApplicationContext()));
    }
}
