/*
 * Stand-in for the Baidu map SDK (not served by Maven Central): the listener of a district search.
 */
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
