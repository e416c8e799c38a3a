package dialog;

import android.content.Context;

/**
 * The shared loading spinner, the same one CommonDialog holds.
 */
public class LoadingDialog {

    public static void show(Context context, String msg) {
        CommonDialog.showLoadingDialog(context, msg);
    }

    public static void close() {
        CommonDialog.closeLoadingDialog();
    }
}
