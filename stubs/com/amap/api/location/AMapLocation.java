/*
 * Stand-in for the AMap location SDK (its served SDK needs AMap's key server and network
 * location): a fix with its address, or an error code (non-zero) with its text.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_NO_PERMISSION = 1;
    public static final int ERROR_CODE_NO_FIX = 2;

    // 定位来源
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_NETWORK = 2;
    public static final int LOCATION_TYPE_OTHER = 3;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "";
    private int locationType;
    private String address = "";
    private String poiName = "";

    AMapLocation(Location fix, String address, String poiName) {
        super(fix);
        this.address = address;
        this.poiName = poiName;
        if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
            locationType = LOCATION_TYPE_GPS;
        } else if (LocationManager.NETWORK_PROVIDER.equals(fix.getProvider())) {
            locationType = LOCATION_TYPE_NETWORK;
        } else {
            locationType = LOCATION_TYPE_OTHER;
        }
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    /** Address line of the fix, "" when the Geocoder gives none. */
    public String getAddress() {
        return address;
    }

    /** Place name (the Geocoder's feature name), "" when there is none. */
    public String getPoiName() {
        return poiName;
    }
}
