/*
 * Sets up the process: an activity tracker, the app's shared helpers, image loading, analytics and
 * traffic stats, OPOService, and an HTTP server for the PC client. The server's handlers are built
 * once and shared by all requests. Before each request, its handler is given the application and
 * the signed-in user's private albums. privacyAlbums caches those albums and rebuilds them when
 * the user changes. The tracker keeps a weak reference to the latest created or resumed activity,
 * which getActivity returns.
 */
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
import com.obsavio.album.privacy.PrivacyAlbumDataHandler;
import com.obsavio.album.backup.BackUpGlobalData;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactpackage.MyReactPackage;
import com.obsavio.server.AndServerBaseHandler;
import com.obsavio.server.AndServerConnectHandler;
import com.obsavio.server.AndServerHeadImageHandler;
import com.obsavio.server.AndServerOffLineHandler;
import com.obsavio.server.AndServerPingHandler;
import com.obsavio.server.AndServerPriDayHandler;
import com.obsavio.server.AndServerPriDeletePicHandler;
import com.obsavio.server.AndServerPriDetailsPicHandler;
import com.obsavio.server.AndServerPriDownLoadHandler;
import com.obsavio.server.AndServerPriDownLoadInfoHandler;
import com.obsavio.server.AndServerPriPWHandler;
import com.obsavio.server.AndServerPriPicHandler;
import com.obsavio.server.AndServerStatistucsHandler;
import com.obsavio.server.AndServerSysDayHandler;
import com.obsavio.server.AndServerSysDeletePicHandler;
import com.obsavio.server.AndServerSysDetailsHandler;
import com.obsavio.server.AndServerSysDownLoadHandler;
import com.obsavio.server.AndServerSysDownLoadInfoHandler;
import com.obsavio.server.AndServerSysPicHandler;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.TrafficStatsUtil;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.RequestHandler;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.website.WebSite;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app: its React host lists the app's package, and start-up sets up every process-wide
 * helper before the first activity, then starts OPOService.
 */
public class MainApplication extends Application implements ReactApplication {
    /** Fresco's disk cache in MB. */
    private static final int FRESCO_CACHE_MB = 100;
    /** The port on which the PC client reaches the phone's albums. */
    public static final int PC_SERVER_PORT = 8080;
    /** The private albums the PC server answers from, and whose they are. */
    private PrivacyAlbumDataHandler privacy;
    /**
     * The user that privacy was built for. It is compared on each request to notice a change of
     * user.
     */
    private String privacyUserId;
    /**
     * Kept so that callers can reach the running server through getPcServer.
     */
    private Server pcServer;

    /**
     * Weak, so a finished activity can still be collected. It starts empty, so getActivity gives
     * null before any activity is created.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // The React host loads MyReactPackage and no other package.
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
        // The helpers are set up in this order before any activity runs. FrescoUtil is initialised
        // before its default configuration is built and handed to Fresco.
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
        // OPOService is started with a plain intent; start-up does not wait for it.
        startService(new Intent(this, OPOService.class));
        // The server is started last in start-up.
        startPcServer();
    }

    /**
     * Serves the phone's albums to the PC client on the LAN: each handler of com.obsavio.server
     * answers at "/" + its class name less "AndServer" and "Handler" (AndServerSysDayHandler at
     * "/sysDay").
     */
    private void startPcServer() {
        // One instance per handler class serves every request to its path.
        AndServerBaseHandler[] handlers = {new AndServerPingHandler(), new AndServerConnectHandler(),
                new AndServerOffLineHandler(), new AndServerStatistucsHandler(), new AndServerHeadImageHandler(),
                new AndServerSysDayHandler(), new AndServerSysPicHandler(), new AndServerSysDetailsHandler(),
                new AndServerSysDeletePicHandler(), new AndServerSysDownLoadInfoHandler(), new AndServerSysDownLoadHandler(),
                new AndServerPriPWHandler(), new AndServerPriDayHandler(), new AndServerPriPicHandler(),
                new AndServerPriDetailsPicHandler(), new AndServerPriDeletePicHandler(),
                new AndServerPriDownLoadInfoHandler(), new AndServerPriDownLoadHandler()};
        // Port 8080 with a 10 000 ms timeout. The website adds no handlers of its own.
        AndServer.Build build = new AndServer.Build().port(PC_SERVER_PORT).timeout(10 * 1000)
                .website(new WebSite() {
                    @Override
                    public void onRegister(Map<String, RequestHandler> handlerMap) {
                    }
                });
        for (final AndServerBaseHandler handler : handlers) {
            // Every occurrence of both words is removed and the first letter is then lowered:
            // AndServerPriDownLoadInfoHandler gives PriDownLoadInfo and then priDownLoadInfo.
            String name = handler.getClass().getSimpleName().replace("AndServer", "").replace("Handler", "");
            // Each request answers for the user signed in when it comes: the private tables are per user.
            build.registerHandler(Character.toLowerCase(name.charAt(0)) + name.substring(1), new RequestHandler() {
                @Override
                public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
                    handler.setContext(MainApplication.this, privacyAlbums());
                    // The request and response go straight to the handler, which writes the
                    // answer.
                    handler.handle(request, response, context);
                }
            });
        }
        // createServer builds the server from the collected settings, and start begins serving on
        // the port.
        pcServer = build.build().createServer();
        pcServer.start();
    }

    /** The private albums of the user signed in now. */
    private synchronized PrivacyAlbumDataHandler privacyAlbums() {
        // The signed-in user is read on every call, so a sign-in or sign-out between requests is
        // seen by the next request.
        String userId = GlobalXUtil.get().getUserId(this);
        // The albums are rebuilt when none exist yet or the user id differs. After user A signs
        // out and B signs in, B's first request builds new albums and B's later requests reuse
        // them. synchronized keeps two concurrent requests from building two.
        if (privacy == null || !userId.equals(privacyUserId)) {
            privacy = new PrivacyAlbumDataHandler(this, userId);
            privacyUserId = userId;
        }
        return privacy;
    }

    public Server getPcServer() {
        return pcServer;
    }

    /**
     * Keeps currentActivity pointing at the activity in front.
     */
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
            // Resuming makes an activity current again after another one has been in front.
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
            // The reference is cleared only when the destroyed activity is the current one, so
            // destroying an activity behind it leaves the front one in place.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
