/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): the sign-in request and answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        // 授权范围, e.g. "snsapi_userinfo"
        public String scope;
        // WeChat hands it back unchanged with its answer
        public String state;
    }

    public static class Resp extends BaseResp {
        // 授权码, when the user agreed
        public String code;
        // the request's state
        public String state;
    }
}
