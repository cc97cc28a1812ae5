package com.obsavio.album;

import android.os.Environment;
import android.view.View;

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
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BoxAlbumTest {
    private static final String SYSTEM = "system:" + AppRun.USER;
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    static int docs(AlbumListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AlbumDoc[]) {
                for (AlbumDoc doc : (AlbumDoc[]) list.getAdapter().getItem(i)) {
                    n += doc == null ? 0 : 1;
                }
            }
        }
        return n;
    }

    /** Taps the selection mark of the first n photos of the first row. */
    static void tapMarks(AlbumListView list, int n) {
        View row = list.getAdapter().getView(1, null, list);
        int[] marks = {R.id.item_pic_state_1, R.id.item_pic_state_2, R.id.item_pic_state_3, R.id.item_pic_state_4};
        for (int i = 0; i < n; i++) {
            row.findViewById(marks[i]).performClick();
        }
    }

    static int files(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void boxPhotosArePagedThumbnailedDeletedAndDownloaded() throws Exception {
        run.box();
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < 25; i++) {
            run.box.addFile(SYSTEM, AppRun.USER, "%2Fsdcard%2FDCIM%2Fp" + i + ".jpg", 0, now - i * 60, ("photo" + i).getBytes());
        }
        run.box.addFile(SYSTEM, AppRun.USER, "%2Fsdcard%2FDCIM%2Fv.mp4", 1, now, "video".getBytes());
        run.launch();

        PullToRefreshLayout view = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "router", "type", "photo", "name", AppRun.USER));
        AlbumListView list = view.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the first page", () -> docs(list) == 20);
        AppRun.waitFor("the thumbnails", () -> RouteGlobalData.get().picLoadComete.size() == 20);

        AppRun.pull(view, -300);
        AppRun.waitFor("the next page", () -> docs(list) == 25);

        run.viewManager("AlbumListView").updateProp(view, "chooseState", true);
        tapMarks(list, 2);
        assertEquals(2, RouteGlobalData.get().mapLocalPicSelect.size());
        run.viewManager("AlbumListView").receiveCommand(view, 1, null);
        AppRun.waitFor("the delete on the box", () -> run.box.album(SYSTEM).size() == 24);
        AppRun.waitFor("the shorter list", () -> docs(list) == 23);

        tapMarks(list, 3);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        run.viewManager("AlbumListView").receiveCommand(view, 5, null);
        AppRun.waitFor("the downloads", () -> files(downloads) == 3);

        PullToRefreshLayout videos = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "router", "type", "video", "name", AppRun.USER));
        AlbumListView videoList = videos.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the video list", () -> docs(videoList) == 1);

        run.viewManager("AlbumListView").updateProp(videos, "displayType", "month");
        AppRun.waitFor("the month list", () -> videoList.getAdapter().getCount() > 0
                && videoList.getAdapter().getItem(0) instanceof AlbumMonthGroup);
    }
}
