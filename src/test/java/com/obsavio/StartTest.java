package com.obsavio;

import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @Test
    public void mainActivityBringsUpTheHostWithEveryModuleAndViewAndStartsOPOService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(activity, app.getActivity());

        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        assertNotNull(context);
        assertSame(activity, context.getCurrentActivity());

        Set<String> modules = new HashSet<>();
        for (NativeModule module : context.getNativeModules()) {
            modules.add(module.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("UIManager", "CreatePrivacyModule", "BackupRouterManagerModule",
                "UserModule", "RouterModule", "BackupModule", "UmengLoginManager", "NotificationModule",
                "AnalyticsModule", "BCFeedbackManager", "UmengShareModule", "DeviceInfoModule", "SplashModule",
                "LikeListModule", "HTTPSModule", "UploadShareFolderModule", "UpdateApkModule", "FileDownloadModule",
                "CancelRequestModule", "ClearCacheModule", "UtilModule", "ContactsRestoreModule", "CookieModule")), modules);

        List<String> views = new ArrayList<>();
        for (ViewManager viewManager : manager.getViewManagers()) {
            views.add(viewManager.getName());
        }
        assertEquals(Arrays.asList("DeleteLikeList", "ScanDownloadView", "ScanPCView", "ScanRouteView",
                "PositionListView", "AlbumListView", "ViewPagerGalley"), views);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OPOService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(OPOService.class, started).create().startCommand(0, 1);
    }
}
