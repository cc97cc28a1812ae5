/*
 * Starts UpdateService with the URL from JS as its "url" extra. The method returns at once and
 * sends nothing back, so any progress or result belongs to the service.
 */
package com.obsavio.module;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.UpdateService;

public class UpdateApkModule extends ReactContextBaseJavaModule {
    public UpdateApkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UpdateApkModule";
    }

    @ReactMethod
    public void updateApk(String url) {
        Intent intent = new Intent(getReactApplicationContext(), UpdateService.class);
        intent.putExtra("url", url);
        getReactApplicationContext().startService(intent);
    }
}
