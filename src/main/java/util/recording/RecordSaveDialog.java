/*
 * Shows a dialog where the user types a name for a recording and hands that name back through
 * RecordSaveDialogListener. onCreate inflates the layout and routes both buttons to one shared
 * click listener, which either dismisses or checks the text. The listener is called only with a
 * non-empty title, and the dialog closes right after that callback returns.
 */
package util.recording;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cscc.android.wanr.R;

/**
 *    describe: 录音文件保存提示框
 */

public class RecordSaveDialog extends Dialog {

    public RecordSaveDialog(Context context, RecordSaveDialogListener listener) {
        super(context, R.style.RecordingSaveDialog);
        this.listener = listener;
        this.context = context;
    }

    //回调函数
    public interface RecordSaveDialogListener {
        public void onClick(String title);
    }

    //属性对象
    private EditText mEditText;
    private RecordSaveDialogListener listener;
    private Context context;
    private String title;
    private Button mButtonSave;
    private Button mButtonCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recording_save);

        mEditText = (EditText) findViewById(R.id.edit_recording_name);

        // The save path is wired to the view with id negativeButton and the cancel path to
        // positiveButton; the switch below uses the same ids.
        mButtonSave = (Button) findViewById(R.id.negativeButton);
        mButtonCancel = (Button) findViewById(R.id.positiveButton);
        mButtonSave.setOnClickListener(mClickListener);
        mButtonCancel.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.positiveButton:
                    dismiss();
                    break;

                case R.id.negativeButton:

                    title = mEditText.getText().toString();
                    // An empty field shows a toast and leaves the dialog open so the user can
                    // retry.
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(context, "标题不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onClick(title);
                        dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
