/*
 * Checks that BackupModule's counts agree with what the phone and the box hold. The phone has
 * three photos, a, b and c, plus two private photos, s1 and s2. The box holds a and b, a video
 * that is not on the phone, and s1. RouterModule first loads the box's file id list;
 * refreshBackupFileCount then emits one backupLocalInfo map. The second test dims the screen and
 * restores its brightness.
 */
package com.obsavio.module;

import android.provider.Settings;

import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.album.AlbumDoc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackupModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void backupCountsMatchThePhoneAndTheBox() throws Exception {
        long now = System.currentTimeMillis();
        File a = run.addPhoto("a.jpg", now, 0, 0);
        File b = run.addPhoto("b.jpg", now - 1000, 0, 0);
        File c = run.addPhoto("c.jpg", now - 2000, 0, 0);
        run.box();
        String system = "system:" + AppRun.USER;
        // The box stores the phone photos under their URL-encoded local paths, which is how the
        // counts match a and b to the phone files.
        run.box.addFile(system, AppRun.USER, URLEncoder.encode(a.getPath(), "UTF-8"), 0, 1, new byte[1]);
        run.box.addFile(system, AppRun.USER, URLEncoder.encode(b.getPath(), "UTF-8"), 0, 2, new byte[1]);
        run.box.addFile(system, AppRun.USER, "%2Fold%2Fclip.mp4", 1, 3, new byte[1]);
        run.launch();
        AlbumDoc kept = run.addPrivatePhoto("1234", "s1", 10);
        run.addPrivatePhoto("1234", "s2", 11);
        run.box.addFile("privary:" + AppRun.USER + ":1234", AppRun.USER, kept.detailPic.url, 0, 10, new byte[1]);
        // Loads the box's file id list, which the backup count is compared against.
        run.module(RouterModule.class).getTotalFileIds(true, false);

        run.module(BackupModule.class).refreshBackupFileCount(true, false);
        AppRun.waitFor("the counts", () -> !run.events("backupLocalInfo").isEmpty());
        Map<String, Object> info = ((WritableNativeMap) run.events("backupLocalInfo").get(0)).toHashMap();
        // The local total of 5 is the three photos plus the two private ones. The 2 not backed up
        // are c and s2, and the 3 backed up are a, b and s1.
        assertEquals(5.0, info.get("localTotalFiles"));
        assertEquals(2.0, info.get("localNoBackupFiles"));
        assertEquals(3.0, info.get("localBackupedFiles"));
        // Of the router pictures, c is not backed up and a and b are. The one backed-up movie is
        // the old video that exists only on the box.
        assertEquals(1.0, info.get("noBackupRouterPics"));
        assertEquals(2.0, info.get("backupedRouterPics"));
        assertEquals(1.0, info.get("backupedRouterMoives"));
        assertEquals(1.0, info.get("noBackupSecretFiles"));
        assertEquals(1.0, info.get("backupedSecretFiles"));
        assertEquals(0.0, info.get("noBackupContacts"));
        File s2 = new File(com.obsavio.util.FileMgr.getPrivacyAlbumDocDir(run.activity, AppRun.USER, "1234"), "s2");
        // The unbacked size is the byte total of c and s2, divided twice by 1024 to give MiB.
        assertEquals((c.length() + s2.length()) / 1024.0 / 1024.0, (double) info.get("localNoBackupFilesMemory"), 1e-12);
    }

    @Test
    public void theScreenIsDimmedAndGivenBackItsBrightness() {
        run.launch();
        // 102 on the 0–255 scale is 0.4 (102/255), the window brightness that setLigth must bring
        // back after setDark sets it to 0.
        Settings.System.putInt(run.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        BackupModule module = run.module(BackupModule.class);
        module.setDark();
        AppRun.waitFor("the dim screen", () -> run.activity.getWindow().getAttributes().screenBrightness == 0f);
        module.setLigth();
        AppRun.waitFor("the brightness", () -> run.activity.getWindow().getAttributes().screenBrightness == 0.4f);
    }
}
