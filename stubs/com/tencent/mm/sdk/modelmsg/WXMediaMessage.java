/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served): a shared message, its title,
 * description and content object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Content of a message: text, web page, ... */
    public interface IMediaObject {
    }
}
