/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): text content of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }
}
