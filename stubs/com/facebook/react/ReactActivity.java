/*
 * Stand-in for React Native (host of the app's native modules and views): the activity that hosts the JS app; it brings up the React context.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().createReactContext(this);
    }
}
