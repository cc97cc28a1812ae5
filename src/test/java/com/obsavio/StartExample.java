package com.obsavio;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app the way the phone does (the application, then
 * MainActivity) and prints what the React host holds and the events JS has received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactInstanceManager manager = ((MainApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        System.out.println("== native modules");
        for (NativeModule module : context.getNativeModules()) {
            System.out.println("  " + module.getName() + " (" + module.getClass().getName() + ")");
        }
        System.out.println("== view managers");
        for (ViewManager viewManager : manager.getViewManagers()) {
            System.out.println("  " + viewManager.getName() + " (" + viewManager.getClass().getName() + ")");
        }
        System.out.println("== events JS received");
        for (ReactContext.JsEvent event : context.getJsEvents()) {
            System.out.println("  " + event);
        }
    }
}
