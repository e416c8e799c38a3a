/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): WeChat's answer to a request,
 * handed to the app's entry screen. errCode 0 is success, -2 cancelled, other codes failures.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /**
     * Unlike the WeChat SDK, this has no errStr, transaction or openId beside errCode.
     */
    public int errCode;
}
