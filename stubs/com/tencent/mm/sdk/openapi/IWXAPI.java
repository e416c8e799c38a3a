/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat isn't installed. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request on to WeChat; false when it can't (WeChat isn't installed). */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer in an entry screen's intent to handler; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
