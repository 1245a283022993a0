/*
 * Holds a single content view that the user can drag to the right. The offset is the negated
 * scrollX, so a positive offset means the content has moved right. onInterceptTouchEvent and
 * onTouchEvent share downX, downY, lastX and dragging. A drag starts once a mostly horizontal
 * rightward move passes the touch slop and the special WebView cannot scroll left. On release,
 * settleTo starts a Scroller animation, and computeScroll steps it frame by frame. Every step
 * reports progress through onPageScrolled, and state changes are reported once each through
 * onStateChanged.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Scroller;

/**
 * 右滑返回容器：内容可向右拖动，松手时超过三分之一宽度（或快速右滑）则滑出，
 * 滑出后报告第 1 页（position == 1），否则弹回第 0 页。
 */
public class SlidingView extends ViewGroup {

	public interface SlidingViewListener {
		void onStateChanged(int state);

		void onPageScrolled(int position, float offset, int offsetPixels);

		/** 能向左滚动时不开始右滑的 WebView，可为 null */
		WebView getSpecialView();
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	/**
	 * The only child. setContent swaps it out, and measure and layout give it this view's full
	 * size.
	 */
	private View content;
	private SlidingViewListener listener;
	private boolean shouldDraw = true;
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final Paint shadowPaint = new Paint();
	/**
	 * Created on the first event in onTouchEvent and recycled at the end of each gesture.
	 */
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;
	private int state = STATE_IDLE;

	public SlidingView(Context context) {
		super(context);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// A flight counts as a fling only above eight times the system minimum fling velocity.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view);
	}

	public void setOnPageChangeListener(SlidingViewListener listener) {
		this.listener = listener;
	}

	/** 是否在内容左侧画渐变的遮罩 */
	public void setShouldDraw(boolean shouldDraw) {
		this.shouldDraw = shouldDraw;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size from each spec with no minimum, so an UNSPECIFIED spec gives 0. The
		// content is then measured to exactly this size.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (content != null) {
			// The content always sits at 0,0 at full size. The drag moves it by scrolling this
			// view, not by re-laying it out.
			content.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * For example, scrollX -300 gives an offset of 300, meaning the content is shown 300 px to the
	 * right.
	 */
	private int getOffset() {
		return -getScrollX();
	}

	/**
	 * Notifies only on a real change, so repeated calls with the same state stay silent.
	 */
	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			if (listener != null) {
				listener.onStateChanged(newState);
			}
		}
	}

	private void reportScroll() {
		// Skips reporting before the view has a width, so the division below never divides by
		// zero.
		if (listener == null || getWidth() == 0) {
			return;
		}
		int offset = getOffset();
		// A full slide-out reports page 1 with zero offset. Otherwise it reports page 0 with the
		// fraction; width 1080 and offset 360 give (0, 0.333, 360).
		if (offset >= getWidth()) {
			listener.onPageScrolled(1, 0f, 0);
		} else {
			listener.onPageScrolled(0, offset / (float) getWidth(), offset);
		}
	}

	private boolean specialViewScrolls() {
		WebView special = listener == null ? null : listener.getSpecialView();
		// canScrollHorizontally(-1) is true while the web view can still scroll toward its left
		// edge. In that case the rightward swipe is left to it.
		return special != null && special.canScrollHorizontally(-1);
	}

	/** 右滑距离超过触摸阈值且主要是横向时开始拖动 */
	private boolean checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Needs rightward movement beyond the slop that exceeds the vertical movement. With a slop
		// of 16, dx 20 and dy 5 start a drag, while dx 20 and dy 25 do not.
		if (dx > touchSlop && dx > Math.abs(dy) && !specialViewScrolls()) {
			dragging = true;
			lastX = ev.getX();
			setState(STATE_DRAGGING);
			if (getParent() != null) {
				// Stops ancestors from stealing the rest of the gesture once the drag has begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				// Once dragging, every further move is intercepted and handled in onTouchEvent
				// instead of by the content.
				return dragging || checkStartDrag(ev);
			default:
				return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// Returning true claims the gesture, so the following moves arrive here even when
				// no child handled the down.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging || checkStartDrag(ev)) {
					// Adds the finger movement since the last event and clamps the result to
					// 0..width. At width 1080 and offset 1000, a 200 px move stops at 1080.
					int offset = (int) Math.max(0, Math.min(getWidth(), getOffset() + ev.getX() - lastX));
					lastX = ev.getX();
					scrollTo(-offset, 0);
					reportScroll();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000);
					float velocity = velocityTracker.getXVelocity();
					// A cancel always settles back. An up slides out past one third of the width
					// or on a fast rightward fling; at width 1080, 361 goes out and 360 springs
					// back.
					boolean out = ev.getActionMasked() == MotionEvent.ACTION_UP
							&& (getOffset() > getWidth() / 3 || velocity > minFlingVelocity);
					settleTo(out ? getWidth() : 0);
				}
				// Ends the gesture whether or not it was a drag. The next one needs a new tracker
				// and a new slop check.
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				return true;
			default:
				return true;
		}
	}

	private void settleTo(int targetOffset) {
		int startX = getScrollX();
		int dx = -targetOffset - startX;
		setState(STATE_SETTLING);
		// The duration is 300 ms per full width, with a floor of 100 ms. At width 1080, dx -720
		// gives 200 ms. Math.max(1, width) avoids dividing by zero.
		scroller.startScroll(startX, 0, dx, 0, Math.max(100, Math.abs(dx) * 300 / Math.max(1, getWidth())));
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			reportScroll();
			postInvalidateOnAnimation();
		} else if (state == STATE_SETTLING) {
			setState(STATE_IDLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int offset = getOffset();
		if (shouldDraw && offset > 0 && getWidth() > 0) {
			// Alpha fades from 0x99 at offset 0 to 0 at full width. Half the width gives (int)(153
			// × 0.5) = 76.
			int alpha = (int) (0x99 * (1f - offset / (float) getWidth()));
			shadowPaint.setColor(alpha << 24);
			// Fills the uncovered strip from scrollX (negative) to 0, left of the content. It is
			// drawn before the children so the content stays on top.
			canvas.drawRect(getScrollX(), 0, 0, getHeight(), shadowPaint);
		}
		super.dispatchDraw(canvas);
	}
}
