/*
 * Checks that phone photos recorded as backed up appear in the "backup" album view and that
 * clearing them removes only those local files. Three photos are added, two of them are recorded
 * in the backup table, and the view is shown by day and then by month. After the confirmed clear,
 * exactly one media-store row must remain, and the photo never recorded as backed up must still
 * exist.
 */
package com.obsavio.album;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.ui.listview.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackedUpPhotosTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own AppRun; tearDown stops
     * it.
     */
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void localCopiesOfBackedUpPhotosAreListedAndCleared() throws Exception {
        long now = System.currentTimeMillis();
        File a = run.addPhoto("a.jpg", now, 0, 0);
        File b = run.addPhoto("b.jpg", now - 1000, 0, 0);
        File c = run.addPhoto("c.jpg", now - 2000, 0, 0);
        run.box().launch();
        BackupDocDataHandler backedUp = new BackupDocDataHandler(run.activity);
        // The backup table is given URL-encoded paths. c is never inserted, so it is the photo
        // that must survive the clear.
        backedUp.insert(AppRun.MAC, "router", AppRun.USER, URLEncoder.encode(a.getPath(), "UTF-8"));
        backedUp.insert(AppRun.MAC, "router", AppRun.USER, URLEncoder.encode(b.getPath(), "UTF-8"));
        backedUp.close();

        // The plain "all" view is opened first, and the wait after it holds the backup view back
        // until SystemAlbumGlobalData has loaded the phone album.
        run.view("AlbumListView", "data", AppRun.map("source", "local", "type", "all"));
        AppRun.waitFor("the phone album", () -> SystemAlbumGlobalData.get().mapTagDocs.size() > 0);
        PullToRefreshLayout view = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "local", "type", "backup"));
        AlbumListView list = view.findViewById(R.id.systemAlbumListView);
        // Numbers in a React Native map come back as doubles from toHashMap, so the count is
        // compared with 2.0 and not 2.
        AppRun.waitFor("the backed-up list", () -> run.events("RECEIVE_PIC_COUNT").stream()
                .anyMatch(e -> ((com.facebook.react.bridge.WritableNativeMap) e).toHashMap().get("photoCount").equals(2.0))
                && AppRun.docs(list) == 2);
        run.viewManager("AlbumListView").updateProp(view, "displayType", "month");
        // Item 0 of the month adapter is its group entry, so item 1 is the first row of
        // AlbumMonthDoc.
        AppRun.waitFor("the backed-up months", () -> list.getAdapter().getCount() == 2
                && ((AlbumMonthDoc[]) list.getAdapter().getItem(1))[0] != null);

        // The command numbered 6 opens a confirm dialog, and the right button accepts it.
        // mediaRows() == 1 then means only c's row is left.
        run.viewManager("AlbumListView").receiveCommand(view, 6, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_right).performClick();
        AppRun.waitFor("the local copies to go", () -> !a.exists() && !b.exists() && run.mediaRows() == 1);
        assertTrue(c.exists());
    }
}
