package com.obsavio.album;

import android.view.View;
import android.widget.ListAdapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.facebook.react.bridge.WritableNativeMap;
import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.ui.listview.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.DsBox;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumByCityTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
        DistrictSearch.boundaries.clear();
    }

    private static List<List<LatLng>> square(double lat, double lng) {
        return Collections.singletonList(Arrays.asList(new LatLng(lat - 1, lng - 1), new LatLng(lat - 1, lng + 1),
                new LatLng(lat + 1, lng + 1), new LatLng(lat + 1, lng - 1)));
    }

    @Test
    public void photosAreGeotaggedAndListedByCity() throws Exception {
        run.box();
        run.box.addPlace(new DsBox.Place(22.54, 114.05, "广东省", "深圳市", "南山区", "科技园路"));
        run.box.addPlace(new DsBox.Place(39.90, 116.40, "北京市", "北京市", "东城区", "长安街"));
        DistrictSearch.boundaries.put("深圳市", square(22.54, 114.05));
        DistrictSearch.boundaries.put("北京市", square(39.90, 116.40));
        long now = System.currentTimeMillis();
        run.addPhoto("sz1.jpg", now, 22.54, 114.05);
        run.addPhoto("sz2.jpg", now - 1000, 22.55, 114.06);
        run.addPhoto("bj.jpg", now - 2000, 39.90, 116.40);
        run.addPhoto("none.jpg", now - 3000, 0, 0);
        run.launch();
        AppRun.waitFor("the geotags", () -> SystemAlbumGlobalData.get().mapLocalPic.size() == 3);

        run.view("AlbumListView", "data", AppRun.map("source", "local", "type", "all"));
        AppRun.waitFor("the city groups", () -> SystemAlbumGlobalData.get().lstAddress.size() == 3);

        PullToRefreshLayout cities = run.view("PositionListView");
        SystemAlbumAddressView grid = cities.findViewById(R.id.systemAlbumListView);
        ListAdapter adapter = grid.getAdapter();
        View row = adapter.getView(0, null, grid);
        assertEquals("深圳(2)", ((android.widget.TextView) row.findViewById(R.id.system_album_address_tv_1)).getText().toString());
        assertEquals("其他(1)", ((android.widget.TextView) row.findViewById(R.id.system_album_address_tv_3)).getText().toString());
        row.findViewById(R.id.system_album_address_ll_1).performClick();
        List<?> names = (List<?>) ((WritableNativeMap) run.events("ADDRESS_RECEIVE_ALBUM_NAME").get(0)).toHashMap().get("albumNames");
        assertEquals("深圳市", ((Map<?, ?>) names.get(0)).get("albumName"));
        assertEquals(0.0, ((WritableNativeMap) run.events("RECEIVE_ADDRESS_ITEM").get(0)).toHashMap().get("position"));

        PullToRefreshLayout city = run.view("AlbumListView", "displayType", "day",
                "data", AppRun.map("source", "local", "type", "position", "position", 0));
        AlbumListView list = city.findViewById(R.id.systemAlbumListView);
        AppRun.waitFor("the city's photos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        AlbumDoc[] photos = (AlbumDoc[]) list.getAdapter().getItem(1);
        assertEquals(2, Arrays.stream(photos).filter(d -> d != null && d.detailPic.url.contains("/sz")).count());
    }
}
