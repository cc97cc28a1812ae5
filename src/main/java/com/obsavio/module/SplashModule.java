package com.obsavio.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The start screen. Registered under its name; the first commit gives it no methods.
 */
public class SplashModule extends ReactContextBaseJavaModule {

    public SplashModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SplashModule";
    }
}
