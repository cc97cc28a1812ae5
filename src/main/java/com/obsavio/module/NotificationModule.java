/*
 * Hands JS the push token stored on the AppInfoMgr singleton, through a callback.
 */
package com.obsavio.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.util.AppInfoMgr;

/**
 * Push notifications: JS asks for the push token here.
 */
public class NotificationModule extends ReactContextBaseJavaModule {

    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NotificationModule";
    }

    @ReactMethod
    public void getPushToken(Callback callback) {
        // Sends the field as it stands when called; nothing waits for a token to arrive, so an
        // early call gets whatever is stored so far.
        callback.invoke(AppInfoMgr.get().pushToken);
    }
}
