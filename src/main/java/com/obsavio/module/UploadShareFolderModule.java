/*
 * Stops the system-folder backup for JS by creating a SystemFolderBackup on the application
 * context and calling stop on it. Nothing is returned to JS.
 */
package com.obsavio.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obsavio.backup.SystemFolderBackup;

public class UploadShareFolderModule extends ReactContextBaseJavaModule {

    public UploadShareFolderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UploadShareFolderModule";
    }

    @ReactMethod
    public void stopBackup(String userId, Callback callback) {
        SystemFolderBackup systemFolderBackup = new SystemFolderBackup(getReactApplicationContext());
        systemFolderBackup.stop();
    }
}
