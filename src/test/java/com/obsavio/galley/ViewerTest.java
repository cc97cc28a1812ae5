/*
 * Drives the photo viewer end to end under Robolectric. Each test seeds media on the phone or on
 * the box through AppRun, opens an album list, and taps its first item. It then builds a
 * ViewPagerGalley view from a dataMap and sends it numbered commands through its view manager.
 * Outcomes are read from the newest event the native side emitted, from the activities it started,
 * and from the albums the AppRun box keeps. The static last share and the run are reset after
 * every test, so no share or event leaks into the next one.
 */
package com.obsavio.galley;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.facebook.react.bridge.WritableNativeMap;
import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own run, which
     * tearDown stops.
     */
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        // lastShared is static; without clearing it, a later test asserting on it could read this
        // test's share.
        ShareAction.lastShared = null;
        run.stop();
    }

    /**
     * Pages are matched by view id against the current item, so this relies on each page view
     * carrying its position as its id. The child order of the pager is not its page order, so
     * getChildAt(getCurrentItem()) could return the wrong page. If no child matches, for example
     * before pages are laid out, the lookup fails with an AssertionError that names the missing
     * index.
     */
    private View page(GalleyView viewer) {
        for (int i = 0; i < viewer.getChildCount(); i++) {
            if (viewer.getChildAt(i).getId() == viewer.getCurrentItem()) {
                return viewer.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + viewer.getCurrentItem());
    }

    /**
     * A down and an up at the same point, 50 ms apart and sharing the down time t, reach the view
     * as a short single tap rather than a drag or a long press.
     */
    private static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Returns the newest payload sent under that event name, or throws if none was sent. toHashMap
     * yields numbers as Double, which is why the tests compare against 0.0 and 1.0.
     */
    private Map<String, Object> last(String event) {
        List<Object> events = run.events(event);
        return ((WritableNativeMap) events.get(events.size() - 1)).toHashMap();
    }

    /** Opens the viewer the way JS does after a tap on the list's first item. */
    private GalleyView open(PullToRefreshLayout list, Object... dataMap) {
        AlbumListView albums = list.findViewById(R.id.systemAlbumListView);
        // Adapter position 1, not 0, holds the first picture of this list. Its click must report
        // index 0 before the viewer is created, as the app's script would do.
        albums.getAdapter().getView(1, null, albums).findViewById(R.id.item_pic_1).performClick();
        assertEquals(0.0, last("RECEIVE_ITEM_ITEM").get("index"));
        return run.view("ViewPagerGalley", "dataMap", AppRun.map(dataMap));
    }

    @Test
    public void aPhonePhotoIsViewedSelectedSharedEncryptedDeletedAndAVideoPlayed() throws Exception {
        // The video is 1000 ms newer than the photo, so it is item 0 and the photo is item 1. That
        // ordering is why the swipe below lands on the photo.
        long now = System.currentTimeMillis();
        File video = run.addVideo("clip.mp4", now);
        File photo = run.addPhoto("a.jpg", now - 1000, 0, 0);
        run.box().launch();
        PullToRefreshLayout list = run.view("AlbumListView", "displayType", "day", "data", AppRun.map("source", "local", "type", "all"));
        AlbumListView albums = list.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the phone album", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        // dataType 0 is used for phone media here; the box test uses 3 for box photos and 5 for
        // box videos.
        GalleyView viewer = open(list, "index", 0, "dataType", 0);
        AppRun.waitFor("the pages", () -> viewer.getChildCount() > 0);

        // the first item is the video: its play badge opens the player
        page(viewer).findViewById(R.id.photo_type).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks only see
        // activities started after this one.
        Intent player = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(AdvancedPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra("path"));

        // a second viewer takes no data meant for the first
        run.view("ViewPagerGalley", "dataMap", AppRun.map("index", 0, "dataType", 0));
        run.viewManager("ViewPagerGalley").updateProp(viewer, "dataMap", AppRun.map("index", 1, "dataType", 0));
        AppRun.waitFor("the first viewer's page", () -> viewer.getCurrentItem() == 1);
        run.viewManager("ViewPagerGalley").updateProp(viewer, "dataMap", AppRun.map("index", 0, "dataType", 0));
        AppRun.waitFor("the first viewer's first page", () -> viewer.getCurrentItem() == 0);

        // Dragging leftwards by 80% of the width passes the paging threshold, so the pager settles
        // on item 1, the photo.
        viewer.beginFakeDrag();
        viewer.fakeDragBy(-viewer.getWidth() * 0.8f);
        viewer.endFakeDrag();
        AppRun.waitFor("the swipe", () -> viewer.getCurrentItem() == 1);

        // Tapping the photo toggles the header: the first tap reports false, and the second
        // reports true again.
        tap(page(viewer).findViewById(R.id.photo_view));
        assertEquals(false, last("RECEIVE_GALLEY_HEADER").get("showHeaderAndDetail"));
        tap(page(viewer).findViewById(R.id.photo_view));
        assertEquals(true, last("RECEIVE_GALLEY_HEADER").get("showHeaderAndDetail"));

        // By the assertions, command 1 selects the current item: the viewer reports it selected,
        // and the list's selection count becomes 1.
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 1, null);
        assertEquals(true, last("RECEIVE_GALLEY_SELECT").get("isSelected"));
        assertEquals(1.0, last("RECEIVE_ITEM_SELECT").get("count"));

        // Command 5 shares to the channel named by the label in the inner array; this label maps
        // to WEIXIN. A phone photo is shared as its File.
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 5, AppRun.array(AppRun.array("微信好友")));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
        assertEquals(photo, ((UMImage) ShareAction.lastShared.media).source);

        // Command 6 copies the current item into the box folder named in the inner array. It
        // finishes asynchronously, hence the wait for shareToFolderFinish.
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 6, AppRun.array(AppRun.array("f1")));
        AppRun.waitFor("the share to the folder", () -> !run.events("shareToFolderFinish").isEmpty());
        assertEquals(true, last("shareToFolderFinish").get("success"));
        assertEquals(1, run.box.album("shared:f1").size());

        // The selection map is emptied first, so the check that follows can only pass on what
        // command 3 itself adds.
        SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 3, null);
        assertTrue(SystemAlbumGlobalData.get().mapLocalPicSelect.values().stream().anyMatch(d -> d.detailPic.url.equals(photo.getPath())));

        // Command 2 deletes the current item, and the file disappears asynchronously.
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 2, null);
        AppRun.waitFor("the delete", () -> !photo.exists());
    }

    @Test
    public void aBoxPhotoIsDownloadedSharedCopiedDeletedAndABoxVideoPlayed() throws Exception {
        // Box files are added before launch, so the album list finds them on its first load.
        run.box();
        // Box timestamps are whole seconds, names are URL-encoded paths, and the type is 0 for a
        // photo and 1 for a video, matching the photo and video lists below.
        int now = (int) (System.currentTimeMillis() / 1000);
        String system = "system:" + AppRun.USER;
        run.box.addFile(system, AppRun.USER, "%2Fa.jpg", 0, now, "photo".getBytes());
        run.box.addFile(system, AppRun.USER, "%2Fclip.mp4", 1, now, "video".getBytes());
        run.launch();
        PullToRefreshLayout photos = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "router", "type", "photo", "name", AppRun.USER));
        AlbumListView albums = photos.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the box album", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        GalleyView viewer = open(photos, "index", 0, "dataType", 3, "uid", AppRun.USER);

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Command 4 saves the current box photo into the public Downloads directory. The wait
        // requires exactly one file there.
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 4, null);
        AppRun.waitFor("the download", () -> downloads.list() != null && downloads.list().length == 1);

        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 5, AppRun.array(AppRun.array("朋友圈")));
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastShared.platform);
        // A box photo is shared as a URL string on the box's get-file endpoint, not as a File.
        assertTrue(((String) ((UMImage) ShareAction.lastShared.media).source).startsWith(run.box.url() + "/ds-app-serv/get-file/picture?key="));

        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 6, AppRun.array(AppRun.array("f1")));
        AppRun.waitFor("the copy to the folder", () -> !run.events("shareToFolderFinish").isEmpty());
        assertEquals(true, last("shareToFolderFinish").get("success"));
        // The copy keeps the same encoded name in the shared folder.
        assertTrue(run.box.album("shared:f1").containsKey("%2Fa.jpg"));

        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 2, null);
        AppRun.waitFor("the delete on the box", () -> !run.box.album(system).containsKey("%2Fa.jpg"));

        PullToRefreshLayout videos = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "router", "type", "video", "name", AppRun.USER));
        AlbumListView videoList = videos.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the box videos", () -> videoList.getAdapter() != null && videoList.getAdapter().getCount() == 2);
        GalleyView player = open(videos, "index", 0, "dataType", 5, "uid", AppRun.USER);
        AppRun.waitFor("the pages", () -> player.getChildCount() > 0);
        page(player).findViewById(R.id.photo_type).performClick();
        // off the box's Wi-Fi the video is downloaded first, once the user agrees
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        AppRun.waitFor("the player", () -> shadowOf(run.activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(AdvancedPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(new File(play.getStringExtra("path")).isFile());
    }
}
