/*
 * Stand-in for the Baidu map SDK (not served by Maven Central): what to search for.
 */
package com.baidu.mapapi.search.district;

public class DistrictSearchOption {
    String cityName;

    public DistrictSearchOption cityName(String name) {
        this.cityName = name;
        return this;
    }
}
