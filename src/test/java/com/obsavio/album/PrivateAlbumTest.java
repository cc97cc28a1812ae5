/*
 * Covers the private album in two tests. The first creates a password, copies the selected phone
 * photos into the private directory through the two dialogs that follow, lists them, then restores
 * one to Downloads and deletes one from the viewer. The second adds private files directly,
 * changes the password, and checks that all three items, the video included, are listed under the
 * new password and can be selected and deleted. Results are checked as file counts in the
 * directory derived from the user id and password, and in the list and JS events.
 */
package com.obsavio.album;

import android.app.Dialog;
import android.os.Environment;

import com.facebook.react.bridge.WritableNativeMap;
import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.galley.GalleyView;
import com.obsavio.module.CreatePrivacyModule;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivateAlbumTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Fails if the latest dialog is not showing before its button is clicked.
     */
    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
    }

    private int files(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void selectedPhonePhotosAreCopiedInListedRestoredAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        run.addPhoto("p1.jpg", now, 0, 0);
        run.addPhoto("p2.jpg", now - 1000, 0, 0);
        run.launch();
        // Sets up a private album with the password "1234"; the Answer only collects the callback.
        run.module(CreatePrivacyModule.class).createPrivacy("1234", new AppRun.Answer());

        PullToRefreshLayout phone = run.view("AlbumListView", "data", AppRun.map("source", "local", "type", "all"));
        AlbumListView phoneList = phone.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the phone album", () -> phoneList.getAdapter() != null && phoneList.getAdapter().getCount() > 0);
        run.viewManager("AlbumListView").updateProp(phone, "chooseState", true);
        // Selecting all in the phone list leaves 2 photos in mapLocalPicSelect. The private view
        // is opened only after that, and the copy of the selected photos follows its opening.
        run.viewManager("AlbumListView").receiveCommand(phone, 4, AppRun.array(AppRun.array(true)));
        assertEquals(2, SystemAlbumGlobalData.get().mapLocalPicSelect.size());

        PullToRefreshLayout secret = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "local", "type", "secret", "name", "1234"));
        // The private directory depends on both the user id and the password.
        File dir = new File(FileMgr.getPrivacyAlbumDocDir(run.activity, GlobalXUtil.get().getUserId(run.activity), "1234"));
        AppRun.waitFor("the copy", () -> files(dir) == 2);
        press(R.id.btn_left);   // no e-mail for now
        // The second dialog is told apart by the text of its left button, and the wait covers the
        // time before it appears.
        AppRun.waitFor("keep or remove", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_left) != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ((android.widget.Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)).getText().toString().equals("保留"));
        press(R.id.btn_left);   // keep the phone's copies
        AlbumListView list = secret.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the private list", () -> AppRun.docs(list) == 2);

        list.getAdapter().getView(1, null, list).findViewById(R.id.item_pic_1).performClick();
        Map<String, Object> tap = ((WritableNativeMap) run.events("RECEIVE_ITEM_ITEM").get(0)).toHashMap();
        // A tap in the private list reports dataType 2, and the viewer is opened with the same
        // dataType and the password.
        assertEquals(2.0, tap.get("dataType"));
        assertEquals(2, GlobalXUtil.get().getAlbumDocCache("albumDocList").size());

        GalleyView viewer = run.view("ViewPagerGalley",
                "dataMap", AppRun.map("index", 0, "dataType", 2, "password", "1234"));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Command 4 on the viewer writes one file to Downloads, and command 2 then deletes the
        // current photo from the private directory and the list.
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 4, null);
        AppRun.waitFor("the restore", () -> files(downloads) == 1);

        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 2, null);
        assertEquals(1, files(dir));
        AppRun.waitFor("the shorter private list", () -> AppRun.docs(list) == 1);
    }

    @Test
    public void privateListSelectsAndDeletesAndKeepsItsVideoAcrossAPasswordChange() throws Exception {
        run.launch();
        int now = (int) (System.currentTimeMillis() / 1000);
        // These files are stored under the old password "4321" before it is changed.
        run.addPrivatePhoto("4321", "a", now);
        run.addPrivatePhoto("4321", "b", now - 1);
        run.addPrivateVideo("4321", "video", now - 2, true);
        String uid = GlobalXUtil.get().getUserId(run.activity);
        AppRun.Answer changed = new AppRun.Answer();
        run.module(CreatePrivacyModule.class).changePwd("4321", "2580", changed);
        // The second value of the answer must be true.
        assertEquals(true, changed.get(1));
        File moved = new File(FileMgr.getPrivacyAlbumDocDir(run.activity, uid, "2580"));
        PullToRefreshLayout secret = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "local", "type", "secret", "name", "2580"));
        AlbumListView list = secret.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the private list under the new password", () -> AppRun.docs(list) == 3);

        run.viewManager("AlbumListView").updateProp(secret, "chooseState", true);
        // One tapped mark gives a count of 1, and select-all then counts all 3 items, the video
        // included.
        BoxAlbumTest.tapMarks(list, 1);
        List<Object> selected = run.events("RECEIVE_ITEM_SELECT");
        assertEquals(1.0, ((WritableNativeMap) selected.get(selected.size() - 1)).toHashMap().get("count"));
        run.viewManager("AlbumListView").receiveCommand(secret, 4, AppRun.array(AppRun.array(true)));
        selected = run.events("RECEIVE_ITEM_SELECT");
        assertEquals(3.0, ((WritableNativeMap) selected.get(selected.size() - 1)).toHashMap().get("count"));
        run.viewManager("AlbumListView").receiveCommand(secret, 1, null);
        AppRun.waitFor("the emptied private list", () -> AppRun.docs(list) == 0);
        // The delete must empty the directory of the new password.
        assertEquals(0, files(moved));
    }
}
