/*
 * Drives the album list against the box's albums: the system album with paging, thumbnails and a
 * newest-first order, the private and sd-card albums, and shared folders. Each test fills the box
 * with files before launch, renders an AlbumListView with a data map that picks the album, then
 * selects with tapMarks and sends the delete (1), download (5) or copy-to-folder (7) command.
 * listDeleteDownload holds the shared delete-then-download sequence. Results are checked on the
 * box itself, in the list, in the events sent to JS and in the public Downloads directory.
 */
package com.obsavio.album;

import android.os.Environment;
import android.view.View;

import com.facebook.react.bridge.WritableNativeMap;
import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.album.route.RouteListData;
import com.obsavio.ui.listview.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoxAlbumTest {
    /**
     * The key of the user's system album on the box.
     */
    private static final String SYSTEM = "system:" + AppRun.USER;
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /** Taps the selection mark of the first n photos of the first row. */
    static void tapMarks(AlbumListView list, int n) {
        // Position 0 is taken by the group entry above it, so the first row of photos is at
        // position 1. n must not be more than 4, because only four mark ids exist. Passing a null
        // convertView builds a fresh row that reflects the current selection.
        View row = list.getAdapter().getView(1, null, list);
        int[] marks = {R.id.item_pic_state_1, R.id.item_pic_state_2, R.id.item_pic_state_3, R.id.item_pic_state_4};
        for (int i = 0; i < n; i++) {
            row.findViewById(marks[i]).performClick();
        }
    }

    static int files(File dir) {
        String[] names = dir.list();
        // list() returns null when the directory is missing, which is counted as 0 files.
        return names == null ? 0 : names.length;
    }

    @Test
    public void boxPhotosArePagedThumbnailedDeletedAndDownloaded() throws Exception {
        run.box();
        // Three days of 9, 9 and 8 photos: the first page of 20 ends two photos into the third day.
        int noon = (int) (java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
        int[] perDay = {9, 9, 8};
        for (int day = 0; day < 3; day++) {
            for (int i = 0; i < perDay[day]; i++) {
                // Paths are stored URL-encoded, with %2F for '/'. The fourth argument is 0 for
                // every photo and 1 for the video below; the video later shows up only in the
                // "video" view.
                run.box.addFile(SYSTEM, AppRun.USER, "%2Fsdcard%2FDCIM%2Fp" + day + "_" + i + ".jpg", 0,
                        noon - day * 86400 - i * 60, ("photo" + day + i).getBytes());
            }
        }
        run.box.addFile(SYSTEM, AppRun.USER, "%2Fsdcard%2FDCIM%2Fv.mp4", 1, noon, "video".getBytes());
        run.launch();

        PullToRefreshLayout view = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "router", "type", "photo", "name", AppRun.USER));
        AlbumListView list = view.findViewById(R.id.systemAlbumListView);
        // The first page lists 18 documents, while 20 thumbnails finish loading.
        AppRun.waitFor("the first page", () -> AppRun.docs(list) == 18);
        AppRun.waitFor("the thumbnails", () -> RouteGlobalData.get().picLoadComete.size() == 20);

        // An upward pull past the end loads the next page, which lists all 26 photos; the video is
        // not listed.
        AppRun.pull(view, -300);
        AppRun.waitFor("the next page", () -> AppRun.docs(list) == 26);
        long previous = Long.MAX_VALUE;
        // The comparison is strict, so two documents with the same time would also fail. Every
        // generated time differs, because days and minutes both change.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AlbumDoc[]) {
                for (AlbumDoc doc : (AlbumDoc[]) list.getAdapter().getItem(i)) {
                    if (doc != null) {
                        assertTrue("newest first: " + doc.docId, doc.time < previous);
                        previous = doc.time;
                    }
                }
            }
        }

        run.viewManager("AlbumListView").updateProp(view, "chooseState", true);
        tapMarks(list, 2);
        assertEquals(2, RouteGlobalData.get().mapLocalPicSelect.size());
        run.viewManager("AlbumListView").receiveCommand(view, 1, null);
        // The box held 27 files (26 photos and the video), so deleting the 2 selected leaves 25,
        // and the list drops from 26 to 24.
        AppRun.waitFor("the delete on the box", () -> run.box.album(SYSTEM).size() == 25);
        AppRun.waitFor("the shorter list", () -> AppRun.docs(list) == 24);
        AppRun.waitFor("JS told to refresh", () -> run.events("ALBUM_LIST_RECEIVE_REFRESH_EVENT").size() == 1);

        // The delete has emptied the selection, so these three new marks alone decide what the
        // download writes. Downloads must hold exactly 3 files afterwards.
        tapMarks(list, 3);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        run.viewManager("AlbumListView").receiveCommand(view, 5, null);
        AppRun.waitFor("the downloads", () -> files(downloads) == 3);

        PullToRefreshLayout videos = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "router", "type", "video", "name", AppRun.USER));
        AlbumListView videoList = videos.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the video list", () -> AppRun.docs(videoList) == 1);

        run.viewManager("AlbumListView").updateProp(videos, "displayType", "month");
        // In month mode the first adapter item is an AlbumMonthGroup.
        AppRun.waitFor("the month list", () -> videoList.getAdapter().getCount() > 0
                && videoList.getAdapter().getItem(0) instanceof AlbumMonthGroup);
    }

    /** Lists an album of the box, deletes the first n listed files and downloads the next one. */
    private void listDeleteDownload(String album, int files, int n, Object... data) throws Exception {
        PullToRefreshLayout view = run.view("AlbumListView", "displayType", "day", "data", AppRun.map(data));
        AlbumListView list = view.findViewById(R.id.systemAlbumListView);
        // The adapter is set only after the album loads, so it is checked for null before its
        // documents are counted.
        AppRun.waitFor("the list", () -> list.getAdapter() != null && AppRun.docs(list) == files);
        run.viewManager("AlbumListView").updateProp(view, "chooseState", true);
        tapMarks(list, n);
        run.viewManager("AlbumListView").receiveCommand(view, 1, null);
        // The box album and the list must each shrink by n. The single download that follows
        // expects Downloads to hold exactly one file, so the directory must start empty.
        AppRun.waitFor("the delete on the box", () -> run.box.album(album).size() == files - n);
        AppRun.waitFor("the shorter list", () -> AppRun.docs(list) == files - n);
        tapMarks(list, 1);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        run.viewManager("AlbumListView").receiveCommand(view, 5, null);
        AppRun.waitFor("the download", () -> files(downloads) == 1);
    }

    @Test
    public void boxPrivateAlbumIsListedDeletedAndDownloaded() throws Exception {
        run.box();
        // The private album is keyed by user and password, and the view finds it by passing the
        // password "1234" as its name.
        String album = "privary:" + AppRun.USER + ":1234";
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < 5; i++) {
            // Unlike the other albums, these file names are not encoded paths.
            run.box.addFile(album, AppRun.USER, "p" + i, 0, now - i, ("secret" + i).getBytes());
        }
        run.launch();
        listDeleteDownload(album, 5, 2, "source", "router", "type", "secret", "name", "1234");
        List<Object> counts = run.events("RECEIVE_PIC_COUNT");
        // The last count event must report 3 photos, that is 5 listed minus 2 deleted.
        assertEquals(3.0, ((WritableNativeMap) counts.get(counts.size() - 1)).toHashMap().get("photoCount"));
    }

    @Test
    public void boxSdCardIsListedDeletedAndDownloaded() throws Exception {
        run.box();
        String album = "sdcard:" + AppRun.USER;
        int now = (int) (System.currentTimeMillis() / 1000);
        run.box.addFile(album, AppRun.USER, "%2FDCIM%2Fa.jpg", 0, now, "a".getBytes());
        run.box.addFile(album, AppRun.USER, "%2FDCIM%2Fb.jpg", 0, now - 1, "b".getBytes());
        run.launch();
        // With sdType 1, the router "photo" view is expected to list the "sdcard:" album.
        listDeleteDownload(album, 2, 1, "source", "router", "type", "photo", "name", AppRun.USER, "sdType", 1);
    }

    @Test
    public void sharedFolderIsListedDeletedByItsOwnerOnlyDownloadedAndFilledFromTheBoxAlbum() throws Exception {
        run.box();
        int now = (int) (System.currentTimeMillis() / 1000);
        run.box.addFile("shared:f1", AppRun.USER, "%2Fmine.jpg", 0, now, "mine".getBytes());
        // Two of the shared folder's files belong to u2 and one belongs to the test user; the
        // system album holds a fourth file to copy in later.
        run.box.addFile("shared:f1", "u2", "%2Ftheirs.jpg", 0, now - 1, "theirs".getBytes());
        run.box.addFile("shared:f1", "u2", "%2Fmore.jpg", 0, now - 2, "more".getBytes());
        run.box.addFile(SYSTEM, AppRun.USER, "%2Fsys.jpg", 0, now - 3, "sys".getBytes());
        run.launch();
        // The newest file, mine.jpg, is listed first and belongs to the test user, so its delete
        // goes through and leaves u2's two files.
        listDeleteDownload("shared:f1", 3, 1, "source", "folder", "type", "photo", "folderId", "f1");

        PullToRefreshLayout folder = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "folder", "type", "photo", "folderId", "f1"));
        AlbumListView list = folder.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the folder", () -> list.getAdapter() != null && AppRun.docs(list) == 2);
        run.viewManager("AlbumListView").updateProp(folder, "chooseState", true);
        // The first file is now u2's, so the delete is refused with the expected toast and the box
        // still holds 2 files.
        tapMarks(list, 1);
        run.viewManager("AlbumListView").receiveCommand(folder, 1, null);
        assertEquals("没有权限", AppRun.toast());
        assertEquals(2, run.box.album("shared:f1").size());

        PullToRefreshLayout boxAlbum = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "router", "type", "all", "name", AppRun.USER, "folderId", "f1"));
        AlbumListView all = boxAlbum.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the box album", () -> all.getAdapter() != null && AppRun.docs(all) == 1);
        run.viewManager("AlbumListView").updateProp(boxAlbum, "chooseState", true);
        tapMarks(all, 1);
        run.viewManager("AlbumListView").receiveCommand(boxAlbum, 7, null);
        AppRun.waitFor("the copy into the folder", () -> run.box.album("shared:f1").containsKey("%2Fsys.jpg"));

        // with the box gone, the copy says it failed
        AppRun.waitFor("the box album again", () -> AppRun.docs(all) == 1);
        // Stopping the box makes the second copy fail, and the test waits for the failure toast.
        run.box.stop();
        tapMarks(all, 1);
        run.viewManager("AlbumListView").receiveCommand(boxAlbum, 7, null);
        AppRun.waitFor("the failure", () -> "上传到共享文件夹失败".equals(AppRun.toast()));
    }
}
