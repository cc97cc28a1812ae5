/*
 * Covers the phone album by time: a day list and a month list, a tap that opens the viewer,
 * select-all and delete. It also checks that a month entry counts photos by the local day of the
 * default time zone. Photos and a video are added to storage and the media store before launch,
 * the list is rendered and switched between modes through its view manager, and results are read
 * from adapter item types, JS events and the files on storage.
 */
package com.obsavio.album;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;

import com.facebook.react.bridge.WritableNativeMap;
import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.viewmanager.SystemAlbumListViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private AppRun run;

    @Before
    public void setUp() {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        // A null default restores the zone the JVM started with, undoing the Shanghai zone set in
        // the second test.
        java.util.TimeZone.setDefault(null);
        run.stop();
    }

    /**
     * Counts the adapter items of one type, so group entries and photo rows can be counted apart.
     */
    private static int count(ListAdapter adapter, Class<?> type) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void albumByTimeListsByDayAndMonthSelectsOpensTheViewerAndDeletes() throws Exception {
        long now = System.currentTimeMillis();
        File a = run.addPhoto("a.jpg", now, 0, 0);
        File b = run.addPhoto("b.jpg", now - DAY, 0, 0);
        File c = run.addPhoto("c.jpg", now - 40 * DAY, 0, 0);
        File v = run.addVideo("v.mp4", now - 1000);
        // the newest row of the media store is a photo no longer on storage
        File gone = run.addPhoto("gone.jpg", now + 1000, 0, 0);
        gone.delete();
        run.launch();

        PullToRefreshLayout view = run.view("AlbumListView",
                "displayType", "day", "data", AppRun.map("source", "local", "type", "all"));
        final AlbumListView list = view.findViewById(R.id.systemAlbumListView);
        // Three days, with a and v today, b yesterday and c 40 days back, give 3 groups and 3
        // rows. The album count "4" leaves out the missing gone.jpg.
        AppRun.waitFor("the day list", () -> list.getAdapter() != null && count(list.getAdapter(), SystemAlbumGroup.class) == 3);
        assertEquals(3, count(list.getAdapter(), AlbumDoc[].class));
        Map<?, ?> folders = (Map<?, ?>) ((List<?>) ((WritableNativeMap) run.events("ALBUM_LIST_RECEIVE_ALBUM_NAME").get(0))
                .toHashMap().get("albumNames")).get(0);
        assertEquals(List.of(run.activity.getString(R.string.all), "4"), List.of(folders.get("albumName"), folders.get("albumCount")));
        // gone.jpg's row is removed by hand so that after the delete no media-store row is left.
        run.activity.getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{gone.getPath()});

        // a tap on the newest photo opens the viewer at index 0 over the cached list
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.item_pic_1).performClick();
        Map<String, Object> tap = ((WritableNativeMap) run.events("RECEIVE_ITEM_ITEM").get(0)).toHashMap();
        assertEquals(0.0, tap.get("index"));
        // The viewer's cache holds the 4 documents that exist.
        assertEquals(4, com.obsavio.util.GlobalXUtil.get().getAlbumDocCache("albumDocList").size());

        SystemAlbumListViewManager manager = (SystemAlbumListViewManager) run.viewManager("AlbumListView");
        manager.updateProp(view, "displayType", "month");
        AppRun.waitFor("the month list", () -> count(list.getAdapter(), AlbumMonthGroup.class) == 2);

        manager.updateProp(view, "chooseState", true);
        manager.updateProp(view, "displayType", "day");
        // Command 4 with [[true]] selects everything in choose mode, so the count is 4.
        manager.receiveCommand(view, 4, AppRun.array(AppRun.array(true)));
        List<Object> selected = run.events("RECEIVE_ITEM_SELECT");
        assertEquals(4.0, ((WritableNativeMap) selected.get(selected.size() - 1)).toHashMap().get("count"));

        manager.receiveCommand(view, 1, null);
        // All four files and their media-store rows must be gone.
        AppRun.waitFor("the delete", () -> !a.exists() && !b.exists() && !c.exists() && !v.exists() && run.mediaRows() == 0);
        AppRun.waitFor("the emptied list", () -> count(list.getAdapter(), AlbumDoc[].class) == 0);
    }

    @Test
    public void aMonthEntryHoldsThePhotosOfOneLocalDay() throws Exception {
        // two photos of one morning in Shanghai, either side of midnight UTC
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        // 07:30 at UTC+8 is 23:30 UTC of the day before, and an hour later it is 00:30 UTC.
        // Grouped by local day, both photos fall in one entry with count 2, and the second slot of
        // the row stays null.
        long morning = java.time.ZonedDateTime.of(2026, 12, 16, 7, 30, 0, 0, java.time.ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
        run.addPhoto("early.jpg", morning, 0, 0);
        run.addPhoto("later.jpg", morning + 3600_000, 0, 0);
        run.launch();
        PullToRefreshLayout view = run.view("AlbumListView",
                "displayType", "month", "data", AppRun.map("source", "local", "type", "all"));
        AlbumListView list = view.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the month list", () -> list.getAdapter() != null && count(list.getAdapter(), AlbumMonthGroup.class) == 1);
        AlbumMonthDoc[] row = (AlbumMonthDoc[]) list.getAdapter().getItem(1);
        assertEquals(List.of(2, true), List.of(row[0].count, row[1] == null));
    }
}
