package com.cscc.android.wanr.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONObject;

/**
 * 分享到微信, through the IWXAPI of WXAuth.
 */
public class WXShare {
    private static WXShare instance;
    private final IWXAPI api;

    private WXShare(IWXAPI api) {
        this.api = api;
    }

    public static synchronized WXShare getInstance(Context context) {
        IWXAPI api = WXAuth.getInstance(context).getApi();
        if (instance == null || instance.api != api) {
            instance = new WXShare(api);
        }
        return instance;
    }

    /**
     * msg: title, description, and url (a web page) or else text (plain text; the description
     * when there is no text). scene: the page's WeChat scene (chat, moments, ...).
     */
    public void shareMessageToWX(IWebview webview, JSONObject msg, int scene, String callback) {
        String url = msg.optString("url");
        WXMediaMessage message;
        if (!TextUtils.isEmpty(url)) {
            message = new WXMediaMessage(new WXWebpageObject(url));
        } else {
            message = new WXMediaMessage(new WXTextObject(msg.optString("text", msg.optString("description"))));
        }
        message.title = msg.optString("title");
        message.description = msg.optString("description");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        if (api.sendReq(req)) {
            JSUtil.execCallback(webview, callback, "", JSUtil.OK, false);
        } else {
            JSUtil.execCallback(webview, callback, "未安装微信", JSUtil.ERROR, false);
        }
    }
}
