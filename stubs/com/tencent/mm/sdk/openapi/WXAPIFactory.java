/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): creates the IWXAPI. WeChat counts
 * as installed when the PackageManager knows the package com.tencent.mm. A request is handed on
 * only then, and answered by starting the calling app's entry screen (wxapi.WXPayEntryActivity
 * for a payment, wxapi.WXEntryActivity for the rest). It is billing and sign-in: a payment fails
 * and a sign-in is refused, unless a test's own call to setNextAnswer sets the next answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String ERR_CODE = "wx_err_code", CODE = "wx_code", STATE = "wx_state";
    private static Integer nextErrCode;
    private static String nextCode;

    /** For tests only: the next request's answer, and a sign-in's code. */
    public static void setNextAnswer(int errCode, String code) {
        nextErrCode = errCode;
        nextCode = code;
    }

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
                if (req == null || !isWXAppInstalled()) return false;
                String screen = req instanceof PayReq ? "WXPayEntryActivity" : "WXEntryActivity";
                // -1 failed, -4 refused
                int errCode = nextErrCode != null ? nextErrCode : req instanceof SendAuth.Req ? -4 : -1;
                Intent answer = new Intent().setClassName(appContext, appContext.getPackageName() + ".wxapi." + screen)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, errCode);
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(STATE, ((SendAuth.Req) req).state).putExtra(CODE, errCode == 0 ? nextCode : null);
                }
                nextErrCode = null;
                nextCode = null;
                appContext.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only the extras that this stub's sendReq puts in are read, not those of WeChat's
                // own answers. A payment's answer comes as a plain BaseResp, not as the SDK's
                // PayResp.
                if (intent == null || !intent.hasExtra(ERR_CODE)) return false;
                BaseResp resp = new BaseResp();
                if (intent.hasExtra(STATE)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    auth.state = intent.getStringExtra(STATE);
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
