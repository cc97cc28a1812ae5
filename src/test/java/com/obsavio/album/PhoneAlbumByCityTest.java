/*
 * Checks that phone photos are geotagged through the box and grouped by city in PositionListView.
 * The box is given fixed place answers for given coordinates, and DistrictSearch.boundaries is
 * given a square polygon for each city. Photos at (0, 0) have no place and end up in a last
 * "other" group. The second test holds back background tasks so that deletes in a city list and in
 * the viewer, and a photo arriving later, happen while rescans run, and checks that the city grid
 * and the other city's list stay correct.
 */
package com.obsavio.album;

import android.view.View;
import android.widget.ListAdapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.facebook.react.bridge.WritableNativeMap;
import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.galley.GalleyView;
import com.obsavio.ui.listview.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import standin.DsBox;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumByCityTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        // The first test sets a German locale and both tests fill the static boundary map, so both
        // are reset here before the next test.
        java.util.Locale.setDefault(java.util.Locale.US);
        run.stop();
        DistrictSearch.boundaries.clear();
    }

    /**
     * A single polygon of four corners 1 degree around the point. For (22.54, 114.05) it spans
     * latitudes 21.54–23.54 and longitudes 113.05–115.05, so sz2 at (22.55, 114.06) falls inside
     * it too.
     */
    private static List<List<LatLng>> square(double lat, double lng) {
        return Collections.singletonList(Arrays.asList(new LatLng(lat - 1, lng - 1), new LatLng(lat - 1, lng + 1),
                new LatLng(lat + 1, lng + 1), new LatLng(lat + 1, lng - 1)));
    }

    @Test
    public void photosAreGeotaggedAndListedByCity() throws Exception {
        run.box();
        // Each place gives the box the province, city, district and street that it answers for
        // those coordinates.
        run.box.addPlace(new DsBox.Place(22.54, 114.05, "广东省", "深圳市", "南山区", "科技园路"));
        run.box.addPlace(new DsBox.Place(39.90, 116.40, "北京市", "北京市", "东城区", "长安街"));
        DistrictSearch.boundaries.put("深圳市", square(22.54, 114.05));
        DistrictSearch.boundaries.put("北京市", square(39.90, 116.40));
        long now = System.currentTimeMillis();
        run.addPhoto("sz1.jpg", now, 22.54, 114.05);
        run.addPhoto("sz2.jpg", now - 1000, 22.55, 114.06);
        run.addPhoto("bj.jpg", now - 2000, 39.90, 116.40);
        run.addPhoto("none.jpg", now - 3000, 0, 0);
        // on a phone that writes decimals with a comma
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        run.launch();
        // Only the three photos with coordinates are geotagged; none.jpg is left out.
        AppRun.waitFor("the geotags", () -> SystemAlbumGlobalData.get().mapLocalPic.size() == 3);
        // the boundaries kept for the next start read back as points
        AppRun.waitFor("the kept boundaries", () -> {
            try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                    run.activity.getDatabasePath("address_lat_lng.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                 android.database.Cursor kept = db.rawQuery("select list from city_polygon_list", null)) {
                // Each stored point must be "lat,lng" with a dot as the decimal mark, even under
                // the German locale, whose default number format would write commas.
                return kept.getCount() == 2 && kept.moveToFirst() && kept.getString(0).matches("-?\\d+\\.\\d+,-?\\d+\\.\\d+(;-?\\d+\\.\\d+,-?\\d+\\.\\d+)*");
            }
        });

        run.view("AlbumListView", "data", AppRun.map("source", "local", "type", "all"));
        // Three groups: the two cities and the "other" group.
        AppRun.waitFor("the city groups", () -> SystemAlbumGlobalData.get().lstAddress.size() == 3);

        PullToRefreshLayout cities = run.view("PositionListView");
        SystemAlbumAddressView grid = cities.findViewById(R.id.systemAlbumListView);
        ListAdapter adapter = grid.getAdapter();
        View row = adapter.getView(0, null, grid);
        // A grid row holds up to three cities. The label drops the trailing city character and
        // adds the count, here 2 for Shenzhen and 1 for the "other" group.
        assertEquals("深圳(2)", ((android.widget.TextView) row.findViewById(R.id.system_album_address_tv_1)).getText().toString());
        assertEquals("其他(1)", ((android.widget.TextView) row.findViewById(R.id.system_album_address_tv_3)).getText().toString());
        row.findViewById(R.id.system_album_address_ll_1).performClick();
        // The click reports the full city name to JS and the position of the group, 0.
        List<?> names = (List<?>) ((WritableNativeMap) run.events("ADDRESS_RECEIVE_ALBUM_NAME").get(0)).toHashMap().get("albumNames");
        assertEquals("深圳市", ((Map<?, ?>) names.get(0)).get("albumName"));
        assertEquals(0.0, ((WritableNativeMap) run.events("RECEIVE_ADDRESS_ITEM").get(0)).toHashMap().get("position"));

        PullToRefreshLayout city = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "local", "type", "position", "position", 0));
        AlbumListView list = city.findViewById(R.id.systemAlbumListView);
        // Position 0 selects Shenzhen; the two adapter items are its group entry and a single row
        // holding sz1 and sz2.
        AppRun.waitFor("the city's photos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        AlbumDoc[] photos = (AlbumDoc[]) list.getAdapter().getItem(1);
        assertEquals(2, Arrays.stream(photos).filter(d -> d != null && d.detailPic.url.contains("/sz")).count());
    }

    /**
     * Only cells whose container is VISIBLE are read, so unused cells at the end of the last row
     * add nothing. Names are joined with single spaces.
     */
    private static String cities(SystemAlbumAddressView grid) {
        StringBuilder names = new StringBuilder();
        int[] labels = {R.id.system_album_address_tv_1, R.id.system_album_address_tv_2, R.id.system_album_address_tv_3};
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            for (int j = 0; j < 3; j++) {
                if (((View) row.findViewById(labels[j]).getParent()).getVisibility() == View.VISIBLE) {
                    names.append(((android.widget.TextView) row.findViewById(labels[j])).getText()).append(' ');
                }
            }
        }
        return names.toString().trim();
    }

    /**
     * The file names of every document row in adapter order. Empty slots add nothing, and trim
     * drops the last space.
     */
    private static String photos(AlbumListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AlbumDoc[]) {
                for (AlbumDoc doc : (AlbumDoc[]) list.getAdapter().getItem(i)) {
                    names.append(doc == null ? "" : new File(doc.detailPic.url).getName() + " ");
                }
            }
        }
        return names.toString().trim();
    }

    /**
     * The override set in the second test adds background tasks here, and the queue is concurrent
     * because they may be added from other threads.
     */
    private final Queue<Runnable> held = new ConcurrentLinkedQueue<>();

    /** Runs held background tasks only after the main thread has handled what was sent, as with a phone's long scan; checks once none is left. */
    private void settle(String what, Callable<Boolean> condition) {
        AppRun.waitFor(what, () -> {
            boolean ran = false;
            // The loop's update step sets ran after each task, so ran is true when at least one
            // task ran on this pass. The condition is checked only on a pass that found the queue
            // empty, after waitFor has let the main thread handle what the tasks posted.
            for (Runnable task = held.poll(); task != null; task = held.poll(), ran = true) {
                task.run();
            }
            return !ran && condition.call();
        });
    }

    @Test
    public void deletesInACityWhileThePhoneAlbumIsOpenKeepTheCitiesListed() throws Exception {
        run.box();
        run.box.addPlace(new DsBox.Place(30.27, 120.15, "浙江省", "杭州市", "上城区", "延安路"));
        run.box.addPlace(new DsBox.Place(30.67, 104.06, "四川省", "成都市", "青羊区", "人民路"));
        // Paris has no boundary entry and an empty district, and it is still expected to form its
        // own group.
        run.box.addPlace(new DsBox.Place(48.85, 2.35, "Île-de-France", "Paris", "", "Rue de Rivoli"));
        DistrictSearch.boundaries.put("杭州市", square(30.27, 120.15));
        DistrictSearch.boundaries.put("成都市", square(30.67, 104.06));
        long now = System.currentTimeMillis();
        run.addPhoto("hz1.jpg", now, 30.27, 120.15);
        run.addPhoto("hz2.jpg", now - 1000, 30.28, 120.16);
        run.addPhoto("hz3.jpg", now - 2000, 30.26, 120.14);
        run.addPhoto("cd.jpg", now - 3000, 30.67, 104.06);
        run.addPhoto("paris.jpg", now - 4000, 48.85, 2.35);
        run.addPhoto("none.jpg", now - 5000, 0, 0);
        run.launch();
        AppRun.waitFor("the geotags", () -> SystemAlbumGlobalData.get().mapLocalPic.size() == 5);
        run.view("AlbumListView", "data", AppRun.map("source", "local", "type", "all"));
        // Four groups: Hangzhou, Chengdu, Paris and the "other" group.
        AppRun.waitFor("the city groups", () -> SystemAlbumGlobalData.get().lstAddress.size() == 4);
        SystemAlbumAddressView grid = ((PullToRefreshLayout) run.view("PositionListView")).findViewById(R.id.systemAlbumListView);
        PullToRefreshLayout hangzhou = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "local", "type", "position", "position", 0));
        AlbumListView hzList = hangzhou.findViewById(R.id.systemAlbumListView);
        AlbumListView cdList = ((PullToRefreshLayout) run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "local", "type", "position", "position", 1))).findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the city lists", () -> hzList.getAdapter() != null && cdList.getAdapter() != null && AppRun.docs(hzList) == 3);
        assertEquals("杭州(3) 成都(1) Paris(1) 其他(1)", cities(grid));

        // the list's delete: the phone album rescans while the cities read again
        run.viewManager("AlbumListView").updateProp(hangzhou, "chooseState", true);
        // The first mark of the Hangzhou row selects hz1, the newest of the three.
        hzList.getAdapter().getView(1, null, hzList).findViewById(R.id.item_pic_state_1).performClick();
        // From here on, async tasks are queued in held instead of running, so each settle decides
        // when they run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        run.viewManager("AlbumListView").receiveCommand(hangzhou, 1, null);
        settle("the list's delete", () -> "hz2.jpg hz3.jpg".equals(photos(hzList))
                && "杭州(2) 成都(1) Paris(1) 其他(1)".equals(cities(grid)));
        // Deleting in Hangzhou must leave the Chengdu list as it was.
        assertEquals("cd.jpg", photos(cdList));

        // the viewer's delete, opened from the Hangzhou list
        hzList.getAdapter().getView(1, null, hzList).findViewById(R.id.item_pic_1).performClick();
        GalleyView viewer = run.view("ViewPagerGalley", "dataMap", AppRun.map("index", 0, "dataType", 0));
        settle("the pages", () -> viewer.getChildCount() > 0);
        run.viewManager("ViewPagerGalley").receiveCommand(viewer, 2, null);
        settle("the viewer's delete", () -> "hz3.jpg".equals(photos(hzList))
                && "杭州(1) 成都(1) Paris(1) 其他(1)".equals(cities(grid)));
        assertEquals("cd.jpg", photos(cdList));

        // a photo that comes in, as a download's does, reaches the grid when the rescan ends
        run.addPhoto("none2.jpg", now - 6000, 0, 0);
        // This broadcast starts the rescan, and the "other" count goes from 1 to 2.
        run.activity.sendBroadcast(new android.content.Intent("act.system.album.time_sort.refresh"));
        settle("the new photo", () -> "杭州(1) 成都(1) Paris(1) 其他(2)".equals(cities(grid)));
    }
}
