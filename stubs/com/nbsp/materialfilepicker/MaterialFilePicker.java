/*
 * Stand-in for the MaterialFilePicker library (com.nbsp.materialfilepicker, not served): collects
 * the activity, the count limit (0 = no limit) and the name filter, and opens FilePickerActivity
 * to choose among the files under external storage; the chosen paths go to FileCallback.onPick,
 * or, started for a result with a request code, come back in FilePickerActivity.RESULT_FILE_PATHS.
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.List;
import java.util.regex.Pattern;

public class MaterialFilePicker {

    public interface FileCallback {
        void onPick(List<String> paths);
    }

    private Activity activity;
    private int countLimitation;
    private Pattern filter;
    private int requestCode;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withCountLimitation(int count) {
        this.countLimitation = count;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void startWithCallback(FileCallback callback) {
        FilePickerActivity.open(activity, filter, countLimitation, callback, 0);
    }

    public void start() {
        FilePickerActivity.open(activity, filter, countLimitation, null, requestCode);
    }
}
