/*
 * Stand-in for the Rong IM SDK (its version used here is not served): the content of a push
 * notification, read from the extras of the push intent.
 */
package io.rong.push.notification;

import android.content.Intent;

public class PushNotificationMessage {
    private final String pushId, conversationType, targetId, targetUserName, senderId, senderName, pushContent;

    public PushNotificationMessage(Intent intent) {
        // Separate string extras here; the SDK's PushNotificationMessage is Parcelable.
        pushId = intent.getStringExtra("pushId");
        conversationType = intent.getStringExtra("conversationType");
        targetId = intent.getStringExtra("targetId");
        targetUserName = intent.getStringExtra("targetUserName");
        senderId = intent.getStringExtra("senderId");
        senderName = intent.getStringExtra("senderName");
        pushContent = intent.getStringExtra("pushContent");
    }

    public String getPushId() {
        return pushId;
    }

    /** "private" or "group". */
    public String getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushContent() {
        return pushContent;
    }
}
