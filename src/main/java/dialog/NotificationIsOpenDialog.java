package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 通知未开启的提示框, 可跳转到本应用的通知设置
 */
public class NotificationIsOpenDialog extends AlertDialog {

    public NotificationIsOpenDialog(final Context context) {
        super(context);
        setTitle("通知未开启");
        setMessage("应用的通知已关闭, 将收不到新消息提醒, 是否去设置中开启?");
        setButton(BUTTON_POSITIVE, "去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= 26) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else {
                    // API 26 以下没有通知设置页, 打开应用详情
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                }
                context.startActivity(intent);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
