/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): base of the requests the app
 * hands to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    // 请求的标识, WeChat hands it back with its answer
    public String transaction;
}
