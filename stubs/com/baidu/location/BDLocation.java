// Stands in for Baidu's location result (com.baidu.location.BDLocation): the getters the app calls.
// LocationClient fills it from Android's LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {

    /** locType: a GPS fix, a network fix, no position known (Baidu's codes). */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;

    double latitude;
    double longitude;
    float radius;
    String coorType;
    int locType = TypeCriteriaException;
    String addrStr;
    String country;
    String province;
    String city;
    String district;
    String street;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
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
