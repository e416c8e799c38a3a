/*
 * Draws a 3-second countdown: a translucent disc, a white arc shrinking clockwise from twelve
 * o'clock, and the whole seconds left in the middle. start sets a deadline on the uptime clock and
 * posts ticker to the main-thread handler. Each tick recomputes remaining from that deadline and
 * redraws, then reposts itself or, at zero, calls the finish listener and stops. onDraw only reads
 * remaining, so the arc and number show the last tick. Detaching from the window cancels the
 * pending tick.
 */
package view.circleloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形倒计时: 圆弧在 3 秒内缩短, 中间显示剩余秒数, 结束时通知监听者
 */
public class CircleCountdownView extends View {

    public interface OnCountdownFinishListener {
        void onFinish();
    }

    private static final long TOTAL_MILLIS = 3000;
    /**
     * Redraw interval. Time is read from the clock on each tick, so a late tick skips ahead rather
     * than stretching the countdown.
     */
    private static final long TICK_MILLIS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnCountdownFinishListener finishListener;
    /**
     * Deadline in SystemClock.uptimeMillis terms, set by start.
     */
    private long endTime;
    /**
     * Starts full, so before start the view shows a whole circle and the number 3.
     */
    private long remaining = TOTAL_MILLIS;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Clamped at 0, so a tick that runs past the deadline still draws an empty arc and
            // fires the listener.
            remaining = Math.max(0, endTime - SystemClock.uptimeMillis());
            invalidate();
            if (remaining == 0) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            } else {
                // The delay is capped by what is left: with 30 ms remaining the next tick comes in
                // 30 ms, not 50, so the end lands on time.
                handler.postDelayed(this, Math.min(TICK_MILLIS, remaining));
            }
        }
    };

    public CircleCountdownView(Context context) {
        this(context, null);
    }

    public CircleCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(0x66000000);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCountdownFinishListener(OnCountdownFinishListener listener) {
        finishListener = listener;
    }

    /**
     * Starts (or restarts) the countdown; the listener is called on the main thread at the end.
     */
    public void start() {
        // Dropping any pending tick first keeps a restart from running two tickers at once.
        handler.removeCallbacks(ticker);
        endTime = SystemClock.uptimeMillis() + TOTAL_MILLIS;
        remaining = TOTAL_MILLIS;
        invalidate();
        handler.postDelayed(ticker, TICK_MILLIS);
    }

    // 离开窗口后不再计时
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(ticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = arcPaint.getStrokeWidth() / 2;
        // Inset by half the stroke width so the whole stroke stays inside the smaller side of the
        // view.
        float radius = size / 2 - half;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep is proportional to time left: at 1500 ms it is 360 * 1500 / 3000 = 180
        // degrees, starting at -90, the top.
        canvas.drawArc(arcRect, -90, 360f * remaining / TOTAL_MILLIS, false, arcPaint);

        textPaint.setTextSize(size * 0.4f);
        // Rounds up to whole seconds: 2001 ms shows 3, 2000 ms shows 2, and only 0 shows 0.
        String seconds = String.valueOf((remaining + 999) / 1000);
        // Moving the baseline by half of ascent plus descent centres the digits vertically on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(seconds, cx, baseline, textPaint);
    }
}
