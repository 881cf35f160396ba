// Stands in for Baidu's location options (com.baidu.location.LocationClientOption): the setters the app calls.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy // GPS and network together
    }

    boolean isNeedAddress;
    String coorType;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Stored only; this stub's LocationClient never reads the mode, unlike Baidu's, which picks
     * its sources by it.
     */
    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
