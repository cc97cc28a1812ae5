/*
 * Stand-in for React Native (host of the app's native modules and views): the UI manager module; here only its event dispatcher.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerModule implements NativeModule {
    private final EventDispatcher eventDispatcher;

    public UIManagerModule(ReactContext reactContext) {
        eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }
}
