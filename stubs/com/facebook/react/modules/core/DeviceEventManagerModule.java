/*
 * Stand-in for React Native (host of the app's native modules and views): the device event channel to JS.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
