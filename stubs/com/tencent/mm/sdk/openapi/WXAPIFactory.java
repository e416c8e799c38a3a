/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): creates the IWXAPI. WeChat counts
 * as installed when the PackageManager knows the package com.tencent.mm. A request is handed on
 * only then; WeChat's answer would come back later, from WeChat itself, which this stand-in
 * never gives: a payment stays unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context appContext = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return req != null && isWXAppInstalled();
            }
        };
    }
}
