package activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import immersion.ImmersedStatusBarActivity;

import plugin.ActivityManagerPlugin;

/**
 * 高德定位界面: locates once and answers Constants.activityOpener / activityOpenerCallback with the
 * fix as the plug-in's getCurrentPosition does, then closes.
 */
public class AMapLocationActivity extends ImmersedStatusBarActivity {
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("定位中...");
        text.setGravity(Gravity.CENTER);
        setContentView(text);

        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                onLocated(aMapLocation);
                finish();
            }
        });
        mLocationClient.startLocation();
    }

    /**
     * Answers the page that asked with the plug-in's listener, as getCurrentPosition does.
     */
    protected void onLocated(AMapLocation aMapLocation) {
        new ActivityManagerPlugin().mAMapLocationListener.onLocationChanged(aMapLocation);
    }

    @Override
    protected void onDestroy() {
        mLocationClient.onDestroy();
        super.onDestroy();
    }
}
