/*
 * Stand-in for the AndroidImagePicker library (com.pizidea.imagepicker, not served): keeps the
 * selection limit and the pending listener, and opens ImagesGridActivity to choose among the
 * MediaStore images. No camera entry: showCamera is not offered by this stand-in.
 */
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.pizidea.imagepicker.bean.ImageItem;

import java.util.List;

public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();

    private int selectLimit = 9;
    private OnImagePickCompleteListener listener;

    public static AndroidImagePicker getInstance() {
        return INSTANCE;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    int getSelectLimit() {
        return selectLimit;
    }

    public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        this.listener = listener;
        activity.startActivity(new Intent(activity, ImagesGridActivity.class));
    }

    /** Hands the chosen items to the pending listener, once. */
    void complete(List<ImageItem> items) {
        OnImagePickCompleteListener l = listener;
        listener = null;
        if (l != null) l.onImagePickComplete(items);
    }
}
