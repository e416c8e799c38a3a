/*
 * Stand-in for the AMap location SDK (its served SDK needs AMap's key server and network
 * location): how an AMapLocationClient locates.
 */
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        // GPS 和网络
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER),
        // 仅网络
        Battery_Saving(LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER),
        // 仅GPS
        Device_Sensors(LocationManager.GPS_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation = false;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    /**
     * The client reads Android's last known fix every time and keeps no cache of its own, so
     * there is nothing to turn on or off.
     */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    /** true: answer once; false (default): answer again every two seconds until destroyed. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
