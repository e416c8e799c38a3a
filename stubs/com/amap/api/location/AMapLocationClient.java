/*
 * Stand-in for the AMap location SDK (its served SDK needs AMap's key server and network
 * location): locates with Android's LocationManager (the newest last known fix of the option's
 * providers) and Geocoder (the address of that fix), and answers the listener on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    // 连续定位的间隔
    private static final long INTERVAL = 2000;

    private final Context context;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started = false;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation location = locate();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, INTERVAL);
            }
            if (listener != null) listener.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        geocoder = new Geocoder(this.context);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        mainHandler.post(locateTask);
    }

    public void onDestroy() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : option.getLocationMode().providers) {
            Location last;
            try {
                last = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION, "缺少定位权限");
            } catch (IllegalArgumentException e) {
                // 设备没有这个定位方式
                continue;
            }
            if (last != null && (fix == null || last.getTime() > fix.getTime())) fix = last;
        }
        if (fix == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_NO_FIX, "暂无定位结果");
        }

        String address = "";
        String poiName = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address first = addresses.get(0);
                if (first.getMaxAddressLineIndex() >= 0 && first.getAddressLine(0) != null) {
                    address = first.getAddressLine(0);
                }
                if (first.getFeatureName() != null) poiName = first.getFeatureName();
            }
        } catch (IOException e) {
            // 没有地址服务: the fix goes without an address
        }
        return new AMapLocation(fix, address, poiName);
    }
}
