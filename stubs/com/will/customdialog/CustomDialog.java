/*
 * Stand-in for the CustomDialog library (com.will.customdialog, not served): the recorder,
 * loading (progress with a maximum) and input dialogs, each shown at once and returned.
 */
package com.will.customdialog;

import android.content.Context;

import com.will.customdialog.input.InputDialog;
import com.will.customdialog.loading.LoadingDialog;
import com.will.customdialog.recorder.RecorderDialog;

public class CustomDialog {

    public static RecorderDialog recorder(Context context, RecorderDialog.OnSendCallback callback) {
        RecorderDialog dialog = new RecorderDialog(context, callback);
        dialog.show();
        return dialog;
    }

    public static LoadingDialog loading(Context context, String msg, int max) {
        LoadingDialog dialog = new LoadingDialog(context, msg, max);
        dialog.show();
        return dialog;
    }

    public static InputDialog showInputDialog(Context context, String title, InputDialog.InputDialogCallback callback) {
        InputDialog dialog = new InputDialog(context, title, callback);
        dialog.show();
        return dialog;
    }
}
