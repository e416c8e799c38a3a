package com.cscc.android.wanr.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import constant.Constants;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

/**
 * 微信登录. Holds the app's one IWXAPI, also kept in Constants.WX_API for payments.
 */
public class WXAuth {
    // 微信开放平台的AppID (placeholder)
    public static final String APP_ID = "wx_app_id";

    private static WXAuth instance;
    private final Context appContext;
    private final IWXAPI api;
    // the page that asked for the sign-in
    private IWebview authWebview;

    private WXAuth(Context context) {
        appContext = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(appContext, APP_ID);
        api.registerApp(APP_ID);
        Constants.WX_API = api;
    }

    // One per application (base.App creates it first)
    public static synchronized WXAuth getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new WXAuth(context);
        }
        return instance;
    }

    public static boolean isWXInstalled(Context context) {
        return getInstance(context).api.isWXAppInstalled();
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Asks WeChat for the user's sign-in. WeChat answers later, through WXEntryActivity to
     * onAuthResp; here only a request that can't be sent is answered.
     */
    public void requestAuth(IWebview webview, String callback) {
        authWebview = webview;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 微信原样带回, so the answer can be matched with the page's callback
        req.state = callback;
        if (!api.sendReq(req)) {
            JSUtil.execCallback(webview, callback, "未安装微信", JSUtil.ERROR, false);
        }
    }

    // 微信登录的结果: the code on success
    public void onAuthResp(SendAuth.Resp resp) {
        if (resp.errCode == 0) {
            JSUtil.execCallback(authWebview, resp.state, resp.code, JSUtil.OK, false);
        } else {
            JSUtil.execCallback(authWebview, resp.state, "微信登录失败", JSUtil.ERROR, false);
        }
    }
}
