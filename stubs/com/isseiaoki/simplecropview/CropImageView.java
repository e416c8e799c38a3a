/*
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview, not served): an
 * ImageView showing the bitmap with the crop frame outlined; the frame is the largest centred one
 * of the custom ratio (the bitmap's own ratio if none is set), in CIRCLE mode a square whose
 * crop keeps only the inscribed circle (the rest transparent).
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode { CUSTOM, CIRCLE }

    private CropMode cropMode = CropMode.CUSTOM;
    private int ratioX, ratioY;
    private Bitmap bitmap;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setCustomRatio(int x, int y) {
        cropMode = CropMode.CUSTOM;
        ratioX = x;
        ratioY = y;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        Rect frame = frame(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
        if (cropMode != CropMode.CIRCLE) return cropped;

        // 圆形：内切圆以外的像素设为透明
        Bitmap circle = cropped.copy(Bitmap.Config.ARGB_8888, true);
        int size = circle.getWidth();
        int[] pixels = new int[size * size];
        circle.getPixels(pixels, 0, size, 0, 0, size, size);
        float r = size / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x + 0.5f - r, dy = y + 0.5f - r;
                if (dx * dx + dy * dy > r * r) pixels[y * size + x] = Color.TRANSPARENT;
            }
        }
        circle.setPixels(pixels, 0, size, 0, 0, size, size);
        return circle;
    }

    /** The largest centred frame of the crop ratio inside a w x h image. */
    private Rect frame(int w, int h) {
        // The frame is worked out from the ratio alone on every call, and no touch moves or
        // resizes it, unlike SimpleCropView, where the user drags the frame and its handles.
        long rx = w, ry = h;
        if (cropMode == CropMode.CIRCLE) {
            rx = ry = 1;
        } else if (ratioX > 0 && ratioY > 0) {
            rx = ratioX;
            ry = ratioY;
        }
        int fw = w, fh = (int) (w * ry / rx);
        if (fh > h) {
            fh = h;
            fw = (int) (h * rx / ry);
        }
        fw = Math.max(1, fw);
        fh = Math.max(1, fh);
        int left = (w - fw) / 2, top = (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (bitmap == null || d == null) return;
        RectF shown = new RectF(frame(bitmap.getWidth(), bitmap.getHeight()));
        // 位图像素 -> drawable 坐标 -> 视图坐标
        Matrix m = new Matrix(getImageMatrix());
        m.preScale(d.getIntrinsicWidth() / (float) bitmap.getWidth(), d.getIntrinsicHeight() / (float) bitmap.getHeight());
        m.mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        if (cropMode == CropMode.CIRCLE) canvas.drawOval(shown, framePaint);
        else canvas.drawRect(shown, framePaint);
    }
}
