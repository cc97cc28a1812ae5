/*
 * Stand-in for React Native (host of the app's native modules and views): hands each view event to JS at once.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

public class EventDispatcher {
    private final ReactContext reactContext;

    public EventDispatcher(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(new RCTEventEmitter() {
            @Override
            public void receiveEvent(int targetTag, String eventName, WritableMap data) {
                reactContext.recordJsEvent(targetTag, eventName, data);
            }
        });
    }
}
