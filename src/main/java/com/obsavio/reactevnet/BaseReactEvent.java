package com.obsavio.reactevnet;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * A device event for JS: getEventName() with getParams(). It goes through the app's current React
 * context, whatever context the sender holds, and is dropped quietly while there is none.
 */
public abstract class BaseReactEvent {

    abstract String getEventName();

    protected abstract WritableMap getParams();

    public void send(Context context) {
        ReactContext reactContext = currentReactContext(context);
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(getEventName(), getParams());
        }
    }

    private static ReactContext currentReactContext(Context context) {
        if (context instanceof ReactContext) {
            return (ReactContext) context;
        }
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof ReactApplication) {
            ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
            if (host.hasInstance()) {
                return host.getReactInstanceManager().getCurrentReactContext();
            }
        }
        return null;
    }
}
