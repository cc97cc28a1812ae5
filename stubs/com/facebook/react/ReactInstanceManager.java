/*
 * Stand-in for React Native (host of the app's native modules and views): builds the one React context with every package's modules and view managers.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private volatile ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /** Builds the context once, as the host does when the first activity resumes. */
    public synchronized ReactApplicationContext createReactContext(Activity activity) {
        if (currentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(application);
            if (activity != null) {
                context.setCurrentActivity(activity);
            }
            context.addNativeModule(new UIManagerModule(context));
            currentReactContext = context;
            for (ReactPackage reactPackage : packages) {
                for (com.facebook.react.bridge.NativeModule module : reactPackage.createNativeModules(context)) {
                    context.addNativeModule(module);
                }
                viewManagers.addAll(reactPackage.createViewManagers(context));
            }
        } else if (activity != null) {
            currentReactContext.setCurrentActivity(activity);
        }
        return currentReactContext;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<ViewManager> getViewManagers() {
        return new ArrayList<>(viewManagers);
    }

    public ViewManager getViewManager(String name) {
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        return null;
    }
}
