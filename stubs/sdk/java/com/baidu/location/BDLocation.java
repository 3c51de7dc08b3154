package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: a position and its district. A failed fix has latitude
 * and longitude -1.
 */
public class BDLocation {
    private final double latitude, longitude;
    private final String district;

    BDLocation(double latitude, double longitude, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistrict() {
        return district;
    }
}
