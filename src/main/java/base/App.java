package base;

import android.app.Application;
import android.content.Context;

import com.cscc.android.wanr.wxapi.WXAuth;

import constant.Constants;

import org.xutils.x;

public class App extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        Constants.applicationContext = this;
        x.Ext.init(this);
        // 创建微信接口 Constants.WX_API
        WXAuth.getInstance(this);
    }
}
