/*
 * Stand-in for React Native (host of the app's native modules and views): the view event channel to JS.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter extends JavaScriptModule {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
