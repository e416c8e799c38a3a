package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import immersion.ImmersedStatusBarActivity;

/**
 * 获取位置: locates once and returns RESULT_OK with extras "name" (place name) and "address",
 * both "" when there is no fix.
 */
public class LBSBaiduActivity extends ImmersedStatusBarActivity {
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
                String name = "";
                String address = "";
                if (aMapLocation.getErrorCode() == 0) {
                    name = aMapLocation.getPoiName();
                    address = aMapLocation.getAddress();
                }
                Intent data = new Intent();
                data.putExtra("name", name);
                data.putExtra("address", address);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        mLocationClient.onDestroy();
        super.onDestroy();
    }
}
