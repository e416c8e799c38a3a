/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): the share request.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        // 分享的场景 (chat, moments, ...), as the page gives it
        public int scene;
    }
}
