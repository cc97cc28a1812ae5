/*
 * Stand-in for the Baidu location SDK (not served by Maven Central): one fix.
 */
package com.baidu.location;

/**
 * Holds one unchanging location fix: the constructor sets the type, coordinates and address parts,
 * and the getters return them.
 */
public class BDLocation {
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;
    private final String street;

    public BDLocation(int locType, double latitude, double longitude, String province, String city, String district, String street) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
