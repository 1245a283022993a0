/*
 * Draws a shaded disc with a centered label and a ring that shrinks counter-clockwise from 12
 * o'clock while a countdown runs. A ValueAnimator built in the constructor drives sweepAngle from
 * 360 to 0. Each frame redraws through refresh, and the end of the animation notifies the
 * OnFinishListener. startCountDown launches the countdown and a press on the ring can cancel it
 * early. onMeasure sizes the view from radius and stroke and measures the text bounds that onDraw
 * relies on, while onSizeChanged fixes the ring bounds.
 */
package com.melvitix.iap.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形倒计时控件，沿圆周画出剩余进度
 */
public class CountDownView extends View {

    private final int whiteColor = Color.WHITE;
    private final int shadowColor = Color.argb(70, 0, 0, 0);
    private final int highlightColor = Color.WHITE;

    private final int defaultTextSize = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

    private final int defaultStrokeWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    private final long defaultDuration = 3000;
    private final int defaultRadius = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    private final String defaultText = "1s";

    private int ringColor = Color.WHITE;
    private long duration = 3000;
    private int circleColor = shadowColor;
    private int textColor = Color.WHITE;
    private int textSize = defaultTextSize;
    private int strokeWidth = defaultStrokeWidth;
    private int radius = defaultRadius;
    private String text = "1s";
    private int width;
    private int height;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private RectF arcBounds;
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxAngle = 360;
    /**
     * Starts at the full 360, so the ring is drawn closed until a countdown begins; after it ends
     * the value stays at 0.
     */
    private int sweepAngle = maxAngle;
    private Rect textBounds;
    private ValueAnimator animator;

    private OnFinishListener listener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        circlePaint.setColor(circleColor);
        arcPaint.setColor(ringColor);
        arcPaint.setStrokeWidth(5);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setDither(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setColor(textColor);
        textPaint.setTextSize(defaultTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        animator = ValueAnimator.ofInt(360, 0);
        animator.setDuration(this.duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                sweepAngle = (Integer) animator.getAnimatedValue();
                refresh();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Animator calls onAnimationEnd after cancel() too, so a countdown stopped by a
                // tap also reports onFinish.
                if (listener != null) listener.onFinish();
            }
        });
    }

    /**
     * Callable from any thread: invalidate() runs on the main looper, and postInvalidate() queues
     * the redraw onto the UI thread from anywhere else.
     */
    private void refresh() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Does nothing while a countdown is running; once it has ended it starts again from 360. The
     * argument, in milliseconds, replaces the animator's duration on each start, and the duration
     * field is not updated.
     */
    public void startCountDown(long duration) {
        if (animator != null && !animator.isRunning()) {
            animator.setDuration(duration);
            animator.start();
        }
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        listener = onFinishListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(width / 2.0F, height / 2.0F, radius, circlePaint);
        // The baseline sits half the text height below the center so the glyphs look vertically
        // centered; textBounds is only set in onMeasure, so drawing needs a measure pass first.
        canvas.drawText(text, width / 2.0F, height / 2.0F + textBounds.height() / 2, textPaint);
        // The arc starts at -90 degrees (12 o'clock) and the negative sweep runs
        // counter-clockwise; at sweepAngle 270, three quarters of the ring remain.
        canvas.drawArc(arcBounds, -90, -sweepAngle, false, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            // The desired size is the padding plus the diameter plus the ring stroke on both
            // sides, using the 5 px stroke from initView. Radius 40 px with no padding gives 80 +
            // 10 = 90; AT_MOST caps this at the parent's size, and UNSPECIFIED takes it whole.
            int desire = (int) (getPaddingLeft() + getPaddingRight() + radius * 2 + arcPaint.getStrokeWidth() * 2);
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, desire);
            } else {
                widthSize = desire;
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY) {
            int desire = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + arcPaint.getStrokeWidth() * 2);
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(heightSize, desire);
            } else {
                heightSize = desire;
            }
        }


        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Radius can only shrink here: it becomes the smallest of its current value and half of
        // either side. For w 90, h 60 and radius 40 this gives 30 and arcBounds (15, 0, 75, 60); a
        // later, larger size does not bring 40 back.
        radius = Math.min(Math.min(width / 2, height / 2), radius);
        arcBounds = new RectF(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press inside the ring's bounding square cancels a running countdown, but only
                // when a listener is set. Returning true claims every gesture, so the later events
                // of that gesture reach this view too.
                if (arcBounds != null && arcBounds.contains((int) event.getX(), (int) event.getY())) {
                    if (listener != null && animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                }
                break;
        }
        return true;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
