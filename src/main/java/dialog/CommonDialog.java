/*
 * Static helpers build and show Android dialogs: an OK/Cancel confirm dialog, an OK-only alert
 * that forwards the click to a callback, and one shared loading spinner. The spinner is held in a
 * single static field that both showLoadingDialog overloads, updateLoadingDialog and
 * closeLoadingDialog read and write. A show call builds a new spinner only when the field is empty
 * or its screen is finishing or destroyed; otherwise it just changes the message.
 * closeLoadingDialog dismisses the spinner and empties the field, so the next show builds a fresh
 * one.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

public class CommonDialog {

    public interface OnDialogCompleteListener {
        void onComplete(String tag, String result);
    }

    /**
     * The one spinner all loading calls share; it is null until the first show and again after
     * closeLoadingDialog.
     */
    private static ProgressDialog loadingDialog = null;

    public static void showComfirmDialog(Context context,String title, String msg,
                                         DialogInterface.OnClickListener okClickListener,
                                         DialogInterface.OnClickListener cancelClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, okClickListener);
        builder.setNegativeButton(android.R.string.cancel, cancelClickListener);
        // The back key cannot dismiss this dialog, so the user must choose OK or Cancel.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public interface OnDialogOkClickListener{
        void onClick();
    }

    public static void showAlertDialog(Context context,String title, String msg, final OnDialogOkClickListener onclick){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null callback is allowed; OK then only closes the dialog.
                if(onclick!=null){
                    onclick.onClick();
                }
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * If a spinner is already showing on a live screen, only its message changes and the new context is ignored.
     */
    public static void showLoadingDialog(Context context, String msg){
        if (loadingDialog == null || isLeftBehind()) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(msg);
            // Touches outside the spinner do not cancel it, but the back key still can, because
            // setCancelable keeps its default of true.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        } else {
            loadingDialog.setMessage(msg);
        }
    }

    /**
     * The cancel listener is attached only when a new spinner is built; a reused spinner keeps its
     * old listener, and the one passed here is dropped.
     */
    public static void showLoadingDialog(Context context, String msg, DialogInterface.OnCancelListener listener){
        if (loadingDialog == null || isLeftBehind()) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(msg);
            loadingDialog.show();
            loadingDialog.setOnCancelListener(listener);
            loadingDialog.setCanceledOnTouchOutside(false);
        } else {
            loadingDialog.setMessage(msg);
        }
    }

    /**
     * A spinner whose screen is finishing or gone shows nowhere: the next show makes a new one.
     */
    private static boolean isLeftBehind() {
        // A dialog's context is a theme wrapper around the context it was built with, so the
        // wrapper is unwrapped to reach the Activity; for any other context this returns false and
        // the spinner is reused.
        Context owner = ((ContextWrapper) loadingDialog.getContext()).getBaseContext();
        return owner instanceof Activity && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed());
    }

    /**
     * 关闭对话框
     */
    public static void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next show build a new spinner rather than update one
            // that has been dismissed.
            loadingDialog = null;
        }
    }

    /**
     * Does nothing when no spinner exists; it never creates one.
     */
    public static void updateLoadingDialog(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(msg);
        }
    }

}
