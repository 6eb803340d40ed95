/*
 * The view measures itself to a square default size plus padding and fits the ring into a centred
 * square on every size change. In onDraw it paints the rim, advances the arc's angle by the time
 * since the last frame and, while spinning, schedules the next frame.
 */
package com.melsalia.sp.loadingindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melsalia.sp.R;

/**
 * Indeterminate loading indicator: a faint full ring with a bright arc running round it. Once
 * spin() is called the arc turns at a fixed speed, measured in time and not in frames; each drawn
 * frame asks for the next one, so the turning stops by itself when the view leaves its window.
 */
public class ProgressWheel extends View {

    /**
     * Sizes are in dp and multiplied by the display density where they are used: at density 2, 48
     * dp is 96 px and the stroke is 8 px.
     */
    private static final int DEFAULT_SIZE_DP = 48;
    private static final int BAR_WIDTH_DP = 4;
    private static final float ARC_LENGTH = 90f;
    /**
     * At 270 degrees per second the arc makes one full turn in 360 / 270 ≈ 1.33 s.
     */
    private static final float DEGREES_PER_SECOND = 270f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();

    private boolean spinning = false;
    private float angle = 0f;
    /**
     * Uptime of the previous frame. spin resets it so that the first frame after starting moves
     * the arc by almost nothing, instead of by all the time since the view was last drawn.
     */
    private long lastFrameTime = 0L;

    public ProgressWheel(Context context) {
        super(context);
        init(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float barWidth = BAR_WIDTH_DP * context.getResources().getDisplayMetrics().density;

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(ContextCompat.getColor(context, R.color.azure));

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x33FFFFFF);
    }

    /**
     * Starts the arc turning (again from where it stands if it was already turning).
     */
    public void spin() {
        spinning = true;
        lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses this desired size unless the parent allows less, and an exact size from
        // the layout always wins.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square centred in the padded area, inset by half the stroke so the ring is not clipped.
        float inset = barPaint.getStrokeWidth() / 2f;
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        // Example: w=100, h=80, no padding, 8 px stroke gives inset 4, side = 80 - 8 = 72, left =
        // 14 and top = 4. Math.max keeps side at zero when the padding and stroke exceed the view.
        float side = Math.max(0f, Math.min(contentWidth, contentHeight) - 2 * inset);
        float left = getPaddingLeft() + (contentWidth - side) / 2f;
        float top = getPaddingTop() + (contentHeight - side) / 2f;
        wheelBounds.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(wheelBounds, 0f, 360f, false, rimPaint);

        if (spinning) {
            long now = SystemClock.uptimeMillis();
            // A 16 ms frame adds 16 * 270 / 1000 = 4.32 degrees. The % 360 keeps the angle in [0,
            // 360), so the float does not grow without bound and lose precision.
            angle = (angle + (now - lastFrameTime) * DEGREES_PER_SECOND / 1000f) % 360f;
            lastFrameTime = now;
        }
        // Drawn from the top of the ring, clockwise.
        canvas.drawArc(wheelBounds, angle - 90f, ARC_LENGTH, false, barPaint);

        if (spinning) {
            // postInvalidateOnAnimation waits for the next display frame rather than redrawing at
            // once.
            postInvalidateOnAnimation();
        }
    }
}
