/*
 * Draws an on/off switch as a pill-shaped track whose color blends between two colors, with a
 * white round thumb. Both are driven by fraction, from 0 (off) to 1 (on). A tap inside the view
 * never changes state by itself. toggleRequest calls performClick and then asks the listener to
 * open or close, depending on opened. The caller then changes state with setOpened (animated) or
 * setOpenedQuietly (immediate), and neither of these calls the listener.
 */
package com.melvitix.iap.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件。点击本身不改变状态：点击时先 performClick()，
 * 再按当前状态回调 OnStateChangedListener（关闭时 onOpened，打开时 onClosed），由调用方决定是否 setOpened。
 */
public class SwitchView extends View {

	public interface OnStateChangedListener {
		void onOpened(SwitchView view);

		void onClosed(SwitchView view);
	}

	private static final int COLOR_ON = 0xFF4CD864;
	private static final int COLOR_OFF = 0xFFE3E3E3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * The logical state. It flips at once in setOpened, while fraction catches up through the
	 * animation.
	 */
	private boolean opened;
	/** 滑块位置 0(关)~1(开) */
	private float fraction;
	private ValueAnimator animator;
	private OnStateChangedListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public boolean isOpened() {
		return opened;
	}

	/** 改变状态（带动画），不回调监听 */
	public void setOpened(boolean opened) {
		this.opened = opened;
		// Stops any running animator so two animators never update fraction at once.
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current fraction, so a reversal mid-animation continues from where the
		// thumb is. It always takes 200 ms, whatever the distance.
		animator = ValueAnimator.ofFloat(fraction, opened ? 1f : 0f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** 直接改变状态，无动画，不回调监听 */
	public void setOpenedQuietly(boolean opened) {
		if (animator != null) {
			animator.cancel();
		}
		this.opened = opened;
		fraction = opened ? 1f : 0f;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 50×30 dp. resolveSize lets exact or smaller parent limits override
		// it.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// Using half the inner height as the corner radius makes both ends of the track
		// semicircles.
		float radius = h / 2f;
		rect.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(blend(COLOR_OFF, COLOR_ON, fraction));
		canvas.drawRoundRect(rect, radius, radius, paint);
		float inset = h * 0.06f;
		float thumbRadius = radius - inset;
		// The thumb center moves from left+radius to the right end minus radius. With w=100 and
		// h=60, radius is 30, cx runs 30..70, and the thumb radius is 26.4 after the 6% inset.
		float cx = left + radius + (w - 2 * radius) * fraction;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}

	/**
	 * Blends each channel linearly, so f=0 gives from and f=1 gives to. Color.rgb makes the result
	 * fully opaque.
	 */
	private static int blend(int from, int to, float f) {
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.rgb(r, g, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch returns false, so the touch passes on to other handlers.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			// Only a release inside the view's bounds counts as a tap. Releasing after dragging
			// out does nothing.
			case MotionEvent.ACTION_UP:
				if (event.getX() >= 0 && event.getX() <= getWidth()
						&& event.getY() >= 0 && event.getY() <= getHeight()) {
					toggleRequest();
				}
				return true;
			default:
				return true;
		}
	}

	/** 点击：通知点击监听，再按当前状态请求打开/关闭 */
	private void toggleRequest() {
		performClick();
		if (listener != null) {
			if (opened) {
				listener.onClosed(this);
			} else {
				listener.onOpened(this);
			}
		}
	}
}
