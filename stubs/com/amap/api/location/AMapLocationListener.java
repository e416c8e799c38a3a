/*
 * Stand-in for the AMap location SDK (its served SDK needs AMap's key server and network
 * location): receives the answers of an AMapLocationClient, on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
