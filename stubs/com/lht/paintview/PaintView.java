/*
 * Stand-in for the PaintView library (com.lht.paintview, not served): finger strokes drawn in the
 * current colour and width, clear(), and getBitmap(withBackground) giving the drawing at the
 * view's size (before layout: the size reaching the strokes' far edges).
 * getBitmap(true) fills a white background (the signature is encoded to an opaque image);
 * getBitmap(false) leaves it transparent.
 */
package com.lht.paintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PaintView extends View {
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private int color = Color.BLACK;
    private int strokeWidth = 5;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                Path path = new Path();
                path.moveTo(x, y);
                path.lineTo(x, y);
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!paths.isEmpty()) paths.get(paths.size() - 1).lineTo(x, y);
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) canvas.drawPath(paths.get(i), paints.get(i));
    }

    public Bitmap getBitmap(boolean withBackground) {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            w = 1;
            h = 1;
            RectF bounds = new RectF();
            for (int i = 0; i < paths.size(); i++) {
                paths.get(i).computeBounds(bounds, true);
                float half = paints.get(i).getStrokeWidth() / 2;
                w = Math.max(w, (int) Math.ceil(bounds.right + half));
                h = Math.max(h, (int) Math.ceil(bounds.bottom + half));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (withBackground) canvas.drawColor(Color.WHITE);
        for (int i = 0; i < paths.size(); i++) canvas.drawPath(paths.get(i), paints.get(i));
        return bitmap;
    }
}
