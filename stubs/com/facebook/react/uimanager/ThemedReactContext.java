/*
 * Stand-in for React Native (host of the app's native modules and views): the context views are created with; it shares the app context's modules and events.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base, reactApplicationContext);
    }
}
