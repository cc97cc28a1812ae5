/*
 * Stand-in for the Baidu map SDK (not served by Maven Central): the district boundary search. A plain stand-in: it answers, on its own thread, with the boundary a run gave for the city, else RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistrictSearch {
    /** City name to boundary, as a run gives them. */
    public static final Map<String, List<List<LatLng>>> boundaries = new ConcurrentHashMap<>();

    private volatile OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(final DistrictSearchOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<List<LatLng>> found = option.cityName == null ? null : boundaries.get(option.cityName);
                DistrictResult result = found == null
                        ? new DistrictResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                        : new DistrictResult(SearchResult.ERRORNO.NO_ERROR, found);
                OnGetDistricSearchResultListener current = listener;
                if (current != null) {
                    current.onGetDistrictResult(result);
                }
            }
        }, "district-search").start();
        return true;
    }
}
