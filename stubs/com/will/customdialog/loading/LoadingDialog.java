/*
 * Stand-in for the CustomDialog library's loading dialog (not served): a horizontal
 * ProgressDialog with a message and a maximum; setProgress and cancel are ProgressDialog's own.
 */
package com.will.customdialog.loading;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String msg, int max) {
        super(context);
        setMessage(msg);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(max);
        setCanceledOnTouchOutside(false);
    }
}
