/*
 * Stand-in for the Rong IM SDK (its version used here is not served): the receiver of the
 * push intents io.rong.push.intent.MESSAGE_ARRIVED / MESSAGE_CLICKED. It hands them to the
 * subclass; when that returns false it does the default: an arrived message is shown as a
 * notification (a tap on it sends MESSAGE_CLICKED), a clicked one opens the private chat.
 */
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.rong.imkit.RongIM;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    private static final String CHANNEL = "rong_push";

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = new PushNotificationMessage(intent);
        if (MESSAGE_ARRIVED.equals(intent.getAction())) {
            if (!onNotificationMessageArrived(context, message)) showNotification(context, intent, message);
        } else if (MESSAGE_CLICKED.equals(intent.getAction())) {
            // A clicked group push does nothing here; the SDK's default opens the group
            // conversation too.
            if (!onNotificationMessageClicked(context, message) && message.getTargetId() != null
                    && !"group".equals(message.getConversationType())) {
                RongIM.getInstance().startPrivateChat(context, message.getTargetId(), message.getTargetUserName());
            }
        }
    }

    private static void showNotification(Context context, Intent intent, PushNotificationMessage message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = new Intent(intent).setAction(MESSAGE_CLICKED).setPackage(context.getPackageName());
        int id = message.getPushId() != null ? message.getPushId().hashCode() : (int) System.currentTimeMillis();
        PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getSenderName() != null ? message.getSenderName() : message.getTargetUserName())
                .setContentText(message.getPushContent())
                .setContentIntent(pending)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL);
        }
        nm.notify(id, builder.build());
    }
}
