/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): gets WeChat's answers through
 * IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
