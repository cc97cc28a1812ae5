package com.obsavio.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Cookies of the box session. Registered under its name; the first commit gives it no methods.
 */
public class CookieModule extends ReactContextBaseJavaModule {

    public CookieModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CookieModule";
    }
}
