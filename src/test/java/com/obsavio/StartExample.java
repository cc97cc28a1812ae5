package com.obsavio;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the DS box stand-in, then the app the way the phone does
 * (the application, MainActivity, OPOService), signs in to the box as JS would, and prints what
 * the React host holds and the events JS has received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppRun run = AppRun.start().box().launch();
        AppRun.waitFor("the box's answer to the new key", () -> run.events("routerSpeedState").size() >= 3);
        ReactInstanceManager manager = run.app().getReactNativeHost().getReactInstanceManager();
        System.out.println("== DS box stand-in at " + run.box.url() + "; PC server on port " + MainApplication.PC_SERVER_PORT);
        System.out.println("== native modules");
        for (NativeModule module : run.react.getNativeModules()) {
            System.out.println("  " + module.getName() + " (" + module.getClass().getName() + ")");
        }
        System.out.println("== view managers");
        for (ViewManager viewManager : manager.getViewManagers()) {
            System.out.println("  " + viewManager.getName() + " (" + viewManager.getClass().getName() + ")");
        }
        System.out.println("== events JS received");
        for (ReactContext.JsEvent event : run.react.getJsEvents()) {
            System.out.println("  " + event);
        }
        run.stop();
    }
}
