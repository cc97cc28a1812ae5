/*
 * Checks that opening the app under Robolectric starts OPOService, brings up MainActivity and a
 * React host whose native modules and view managers match fixed names. No box is started, so
 * launch only opens the activity and service, without signing in. AppRun.stop in tearDown clears
 * the app's singletons, so each test starts as a new process would.
 */
package com.obsavio;

import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import com.obsavio.album.SystemAlbumGlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new instance for each test, so each test sets up the phone's storage and
     * providers afresh.
     */
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void mainActivityBringsUpTheHostWithEveryModuleAndViewAndStartsOPOService() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Peek, not get: launch later takes this same intent with getNextStartedService to build
        // the service, and would find nothing if it had been removed here.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(OPOService.class.getName(), started.getComponent().getClassName());
        MainActivity activity = run.launch().activity;
        assertSame(activity, app.getActivity());
        assertNotNull(SystemAlbumGlobalData.get());

        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        assertNotNull(context);
        assertSame(activity, context.getCurrentActivity());

        Set<String> modules = new HashSet<>();
        for (NativeModule module : context.getNativeModules()) {
            modules.add(module.getName());
        }
        // Compared as sets, so the order in which the host registers modules does not matter, but
        // a missing or extra module fails.
        assertEquals(new HashSet<>(Arrays.asList("UIManager", "CreatePrivacyModule", "BackupRouterManagerModule",
                "UserModule", "RouterModule", "BackupModule", "UmengLoginManager", "NotificationModule",
                "AnalyticsModule", "BCFeedbackManager", "UmengShareModule", "DeviceInfoModule", "SplashModule",
                "LikeListModule", "HTTPSModule", "UploadShareFolderModule", "UpdateApkModule", "FileDownloadModule",
                "CancelRequestModule", "ClearCacheModule", "UtilModule", "ContactsRestoreModule", "CookieModule")), modules);

        List<String> views = new ArrayList<>();
        for (ViewManager viewManager : manager.getViewManagers()) {
            views.add(viewManager.getName());
        }
        // Compared as a list, so the view managers' registration order is checked too.
        assertEquals(Arrays.asList("DeleteLikeList", "ScanDownloadView", "ScanPCView", "ScanRouteView",
                "PositionListView", "AlbumListView", "ViewPagerGalley"), views);
    }
}
