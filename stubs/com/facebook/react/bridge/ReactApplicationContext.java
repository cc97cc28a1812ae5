/*
 * Stand-in for React Native (host of the app's native modules and views): the one application-wide React context.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() == null ? context : context.getApplicationContext());
    }
}
