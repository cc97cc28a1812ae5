/*
 * Uploads the phone's photos into shared folders on the box through the AlbumListView view
 * manager, once on the plain path and once on the fast path. The upload is stopped right after it
 * starts on each path, too. Each run uses its own folder id, so backupResult events of type
 * shareFolder can be told apart by folderId. Fast mode is switched with setSupportFastBackup
 * together with the router's DS wifi flag.
 */
package com.obsavio.backup;

import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.module.BackupRouterManagerModule;
import com.obsavio.module.RouterModule;
import com.obsavio.module.UploadShareFolderModule;
import com.obsavio.ui.listview.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadToFolderTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Counts backupResult events for shared folders whose folderId and status both match; events
     * of other backup types are ignored.
     */
    private long results(String folderId, String status) {
        return run.events("backupResult").stream().map(e -> ((WritableNativeMap) e).toHashMap())
                .filter(r -> "shareFolder".equals(r.get("backupType")) && folderId.equals(r.get("folderId"))
                        && status.equals(r.get("backupStatus"))).count();
    }

    /** Selects every phone photo in the album shown for this folder and uploads them. */
    private void upload(String folderId) {
        // The folderId in the view's data decides which shared folder the upload goes to.
        PullToRefreshLayout view = run.view("AlbumListView", "data", AppRun.map("source", "local", "type", "all", "folderId", folderId));
        com.obsavio.album.AlbumListView list = view.findViewById(com.ixraro.kangaroo.R.id.systemAlbumListView);
        // The commands below wait until the list has items, since a selection made before the
        // album has loaded would have nothing to act on.
        AppRun.waitFor("the phone album", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        run.viewManager("AlbumListView").updateProp(view, "chooseState", true);
        run.viewManager("AlbumListView").receiveCommand(view, 4, AppRun.array(AppRun.array(true)));
        run.viewManager("AlbumListView").receiveCommand(view, 7, null);
    }

    @Test
    public void selectedPhotosGoToASharedFolderNormallyOrFastAndTheUploadStops() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            run.addPhoto("p" + i + ".jpg", now - i * 1000, 0, 0);
        }
        run.box().launch();

        upload("f1");
        AppRun.waitFor("the normal upload", () -> results("f1", "backupSuccess") == 1);
        // All 6 photos reach the folder, and JS gets one refreshFolderEvent for the finished
        // upload.
        assertEquals(6, run.box.album("shared:f1").size());
        assertEquals(1, run.events("refreshFolderEvent").size());

        run.module(BackupRouterManagerModule.class).setSupportFastBackup(true);
        run.module(RouterModule.class).setHasDsWifi(true);
        upload("f2");
        AppRun.waitFor("the fast upload", () -> results("f2", "backupSuccess") == 1);
        assertEquals(6, run.box.album("shared:f2").size());

        run.module(BackupRouterManagerModule.class).setSupportFastBackup(false);
        upload("f3");
        // The stop follows the upload call at once, with the user as its argument rather than the
        // folder id; the check is a single backupStop result for f3.
        run.module(UploadShareFolderModule.class).stopBackup(AppRun.USER, new AppRun.Answer());
        AppRun.waitFor("the stop", () -> results("f3", "backupStop") == 1);

        run.module(BackupRouterManagerModule.class).setSupportFastBackup(true);
        upload("f4");
        run.module(UploadShareFolderModule.class).stopBackup(AppRun.USER, new AppRun.Answer());
        AppRun.waitFor("the fast stop", () -> results("f4", "backupStop") == 1);
    }
}
