package activity;

import android.content.Intent;

import com.amap.api.location.AMapLocation;

/**
 * 获取位置: locates once and returns RESULT_OK with extras "name" (place name) and "address",
 * both "" when there is no fix.
 */
public class LBSBaiduActivity extends AMapLocationActivity {

    @Override
    protected void onLocated(AMapLocation aMapLocation) {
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
    }
}
