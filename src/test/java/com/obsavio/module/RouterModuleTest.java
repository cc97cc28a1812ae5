/*
 * Tests RouterModule and the state around it under Robolectric against the fake box that AppRun
 * provides. Each test adds files to the box, launches the app, then checks what the launch and the
 * RouterModule calls leave in GlobalXUtil, AlbumCacheDataUtils and the backed-up-file table. JUnit
 * builds a new instance for each test method, so every test gets its own run, and tearDown stops
 * it.
 */
package com.obsavio.module;

import android.os.Looper;

import com.obsavio.AppRun;
import com.obsavio.album.AlbumCacheDataUtils;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.util.GlobalXUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, so no box or app state reaches the
        // next test.
        run.stop();
    }

    @Test
    public void sessionAndBoxSettingsAreKeptAndTheBoxFeaturesAndCachesFetched() throws Exception {
        // The box is built before launch because the assertions below expect the launch to have
        // taken the box's URL as the connect IP.
        run.box();
        run.box.videoPlayer = true;
        // The fourth argument, 0 here and 1 for the .mp4, decides the day cache each file reaches
        // below: key 3 for p1.jpg and key 5 for v1.mp4.
        run.box.addFile("system:" + AppRun.USER, AppRun.USER, "%2Fp1.jpg", 0, 1000, new byte[10]);
        run.box.addFile("system:" + AppRun.USER, AppRun.USER, "%2Fv1.mp4", 1, 2000, new byte[10]);
        // A file in folder f1, which the test reads only under key 10, after refreshFolderCache
        // for f1.
        run.box.addFile("shared:f1", AppRun.USER, "%2Fs1.jpg", 0, 3000, new byte[10]);
        run.launch();
        GlobalXUtil global = GlobalXUtil.get();
        // The launch stores the user, dsKey, box URL and MAC, and each is read back through the
        // activity.
        assertEquals(AppRun.USER, global.getUserId(run.activity));
        assertEquals(AppRun.DS_KEY, global.getDsKey(run.activity));
        assertEquals(run.box.url(), global.getConnectIP(run.activity));
        assertEquals(AppRun.MAC, global.getDsMacId(run.activity));
        assertTrue(global.hasBindRouter());
        // The channel constant is compared as the string "0", not as a number.
        assertEquals("0", run.module(UserModule.class).getConstants().get("channel"));

        // the new dsKey asks the box what it supports, three seconds later
        assertFalse(global.getVideoPlayer());
        // Advances the main looper by those three seconds so the delayed query runs; before that,
        // videoPlayer stays false even though the box reports true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The answer arrives asynchronously, so the test polls until videoPlayer matches the box's
        // true.
        AppRun.waitFor("func-support", global::getVideoPlayer);

        RouterModule router = run.module(RouterModule.class);
        router.setHasDsWifi(true);
        assertTrue(global.getHasDsWifi());
        // Overrides what the box reported: each flag takes the value given, so videoPlayer goes
        // back to false.
        router.setFuncSupport(AppRun.map("videoPlayer", false, "fastTransfer", true, "contacts", true));
        assertFalse(global.getVideoPlayer());
        assertTrue(global.getFastTransfer());
        assertTrue(global.getContactsSupport());
        AlbumCacheDataUtils cache = AlbumCacheDataUtils.get();
        // The caches fill asynchronously; each key maps a user or folder to a list whose first
        // entry's detailPic.url is the encoded path given to addFile.
        AppRun.waitFor("the day caches", () -> cache.dataRouteMap.containsKey(3) && cache.dataRouteMap.containsKey(5));
        assertEquals("%2Fp1.jpg", cache.dataRouteMap.get(3).get(AppRun.USER).get(0).detailPic.url);
        assertEquals("%2Fv1.mp4", cache.dataRouteMap.get(5).get(AppRun.USER).get(0).detailPic.url);

        router.refreshFolderCache(AppRun.array("f1"));
        AppRun.waitFor("the folder cache", () -> cache.dataRouteMap.containsKey(10));
        assertEquals("%2Fs1.jpg", cache.dataRouteMap.get(10).get("f1").get(0).detailPic.url);

        // Answer records the arguments the module passes to its callback, readable by index.
        AppRun.Answer battery = new AppRun.Answer();
        router.getDeviceBatteryLevel(battery);
        // With no status set yet, the level reads 1 and isBattery reads false.
        assertEquals(1f, battery.get(0));
        assertEquals(false, battery.get(1));
        // A status JSON replaces both values, so the next call returns 0.15 and true.
        router.setRouterStatus("{\"battery\":0.15,\"isBattery\":true}");
        AppRun.Answer kept = new AppRun.Answer();
        router.getDeviceBatteryLevel(kept);
        assertEquals(0.15f, kept.get(0));
        assertEquals(true, kept.get(1));
    }

    @Test
    public void totalFileIdsFillTheBackedUpTableWithOrWithoutReadingAllAgain() throws Exception {
        run.box();
        run.box.addFile("system:" + AppRun.USER, AppRun.USER, "%2Fa.jpg", 0, 1000, new byte[1]);
        run.box.addFile("system:" + AppRun.USER, AppRun.USER, "%2Fb.jpg", 0, 2000, new byte[1]);
        run.launch();
        BackupDocDataHandler table = new BackupDocDataHandler(run.activity);
        // A row for a path the box does not list, which lets the two calls below be told apart.
        table.insert(AppRun.MAC, "router", AppRun.USER, "%2Fgone.jpg");

        // With false, the two box paths are added next to the stale row: 1 + 2 gives 3.
        run.module(RouterModule.class).getTotalFileIds(false, false);
        List<String> kept = BackupDocDataHandler.getTotalFileList(run.activity, AppRun.USER, AppRun.MAC);
        assertEquals(3, kept.size());

        // With true, the table is rebuilt from the box listing, so gone.jpg is dropped and only
        // a.jpg and b.jpg are left.
        run.module(RouterModule.class).getTotalFileIds(true, false);
        List<String> fresh = BackupDocDataHandler.getTotalFileList(run.activity, AppRun.USER, AppRun.MAC);
        assertEquals(2, fresh.size());
        assertTrue(fresh.contains("%2Fa.jpg") && fresh.contains("%2Fb.jpg"));
        table.close();
    }
}
