// Stands in for Baidu's location result (com.baidu.location.BDLocation): the getters the app calls.
// LocationClient fills it from Android's LocationManager and Geocoder.
package com.baidu.location;

/**
 * Baidu's class also reports getLocType and a radius; this stub has neither.
 */
public class BDLocation {

    double latitude;
    double longitude;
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
