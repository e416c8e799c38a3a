/*
 * Stand-in for the PhotoView library (com.bm.library, not served): an ImageView; after enable(),
 * pinch and double tap zoom it (1x to 4x, a matrix over the fitted image), a drag moves the
 * zoomed image, and a single tap still goes to the OnClickListener.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private ScaleType restScaleType;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        if (scaleDetector != null) return;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) resetZoom();
                else zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The drag is not held to the image's edges, so a zoomed image can be pushed
                    // off the view, unlike PhotoView, which stops the pan where an image edge
                    // meets the view edge.
                    zoom.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by ImageView's constructor before the fields are set.
        if (zoom != null) resetZoom();
    }

    private void zoomBy(float factor, float px, float py) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (newScale <= 1f) {
            resetZoom();
            return;
        }
        zoom.postScale(newScale / scale, newScale / scale, px, py);
        scale = newScale;
        applyZoom();
    }

    /** Shows the image fitted to the view, then zoomed. */
    private void applyZoom() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0) return;
        int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : vw;
        int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : vh;
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        m.postConcat(zoom);
        if (getScaleType() != ScaleType.MATRIX) {
            restScaleType = getScaleType();
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(m);
    }

    private void resetZoom() {
        zoom.reset();
        scale = 1f;
        if (restScaleType != null) {
            setScaleType(restScaleType);
            restScaleType = null;
        }
    }
}
