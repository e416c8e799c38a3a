/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat isn't installed. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request on to WeChat; false when it can't (WeChat isn't installed). */
    boolean sendReq(BaseReq req);
}
