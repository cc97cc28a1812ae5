package com.obsavio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.obsavio.album.AlbumCacheDataUtils;
import com.obsavio.album.backup.BackUpGlobalData;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactpackage.MyReactPackage;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.TrafficStatsUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * The app: its React host lists the app's package, and start-up sets up every process-wide
 * helper before the first activity, then starts OPOService.
 */
public class MainApplication extends Application implements ReactApplication {
    /** Fresco's disk cache in MB. */
    private static final int FRESCO_CACHE_MB = 100;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MyReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /** The activity in the foreground, or null. */
    public Activity getActivity() {
        return currentActivity.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        GlobalXUtil.init(this);
        AppInfoMgr.init(this);
        AlbumCacheDataUtils.init();
        RouteGlobalData.init(this);
        BackUpGlobalData.init(this);
        OPOToast.init(this);
        OkHttpUtils.getInstance().setContext(this);
        FrescoUtil.init(this);
        Fresco.initialize(this, FrescoUtil.getDefault(this, FRESCO_CACHE_MB));
        AnalyticsUtil.init(this);
        TrafficStatsUtil.init(Process.myUid(), this);
        startService(new Intent(this, OPOService.class));
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
