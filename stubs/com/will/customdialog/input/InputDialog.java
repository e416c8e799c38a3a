/*
 * Stand-in for the CustomDialog library's input dialog (not served): an AlertDialog with an
 * EditText, a title (none when empty), a commit button (onCommit with the text) and a cancel
 * button (onCancel; backing out of the dialog cancels too).
 */
package com.will.customdialog.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class InputDialog extends AlertDialog {

    public interface InputDialogCallback {
        void onCommit(String content);

        void onCancel();
    }

    public InputDialog(Context context, String title, final InputDialogCallback callback) {
        super(context);
        if (title != null && !title.isEmpty()) setTitle(title);
        final EditText input = new EditText(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setView(input, pad, pad, pad, 0);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCommit(input.getText().toString());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
    }
}
