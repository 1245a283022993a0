/*
 * Decides when a RecyclerView takes over a touch from its children, measuring movement from the
 * tracked pointer's start position against its own copy of the touch slop. Down and pointer-down
 * events set the tracked pointer and its origin, and move events intercept only once that pointer
 * has moved past the slop along an axis the layout manager can scroll. When the tracked pointer
 * lifts, another one takes over as the origin, and setScrollingTouchSlop keeps the stored slop in
 * step with the one RecyclerView uses.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 在基本的RecyclerView之上重新设计它的开始滚动的touch slop 阈值
 */
public class BetterRecyclerView extends RecyclerView {

	/**
	 * Origin of the tracked pointer, rounded to whole pixels; moves are measured from here.
	 */
	private int initialX;

	private int initialY;

	/**
	 * -1 until the first down event picks a pointer.
	 */
	private int activePointerId = -1;

	/**
	 * Same threshold the parent class uses for the chosen slop mode; updated in
	 * setScrollingTouchSlop.
	 */
	private int touchSlop;

	public BetterRecyclerView(Context context) {
		super(context);
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public BetterRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public BetterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		this.touchSlop = vc.getScaledTouchSlop();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Masked action and pointer index let multi-touch events be told apart and tied to the
		// pointer that caused them.
		final int action = MotionEventCompat.getActionMasked(ev);
		final int actionIndex = MotionEventCompat.getActionIndex(ev);
		boolean result = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 保存按下的pointer的id
			activePointerId = MotionEventCompat.getPointerId(ev, 0);
			// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
			// coordinates.
			initialX = (int) (ev.getX() + 0.5f);
			initialY = (int) (ev.getY() + 0.5f);
			result = super.onInterceptTouchEvent(ev);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger going down becomes the tracked pointer and resets the origin.
			activePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
			initialX = (int) (MotionEventCompat.getX(ev, actionIndex) + 0.5f);
			initialY = (int) (MotionEventCompat.getY(ev, actionIndex) + 0.5f);
			result = super.onInterceptTouchEvent(ev);
			break;
		
		case MotionEvent.ACTION_MOVE: {
			// The tracked pointer may not be in this event, e.g. after a cancelled gesture.
			final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
			// Never intercepts for a pointer it cannot find, so the child keeps the gesture.
			if (index < 0) {
				return false;
			}

			final int x = (int) (MotionEventCompat.getX(ev, index) + 0.5f);
			final int y = (int) (MotionEventCompat.getY(ev, index) + 0.5f);
			// Only before dragging starts is the slop test needed; once dragging, the parent class
			// handles the rest.
			if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
				final int dx = x - initialX;
				final int dy = y - initialY;
				boolean startScroll = false;
				// 判断是横向还是纵向上拖动即将开始滚动
				final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
				final boolean canScrollVertically = getLayoutManager().canScrollVertically();

				// On a horizontal-only list the horizontal move must also dominate, e.g. slop 16,
				// dx 20, dy 30 does not start a scroll, leaving the vertical gesture to the child
				// or an outer scroller.
				if (canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
					startScroll = true;
				}
				// Same rule for the vertical axis; when both axes scroll, passing the slop on
				// either one is enough.
				if (canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
					startScroll = true;
				}
				// The parent class still gets the final say and is asked only once the slop test
				// passes.
				result = startScroll && super.onInterceptTouchEvent(ev);
			}else{
				// Already dragging, so the slop test is skipped.
				result = super.onInterceptTouchEvent(ev);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			// If the tracked pointer lifts, another pointer takes over, and its position becomes the new origin.
			if (MotionEventCompat.getPointerId(ev, actionIndex) == activePointerId) {
				// Picks the other of the first two pointers as the new tracked one and takes its
				// position as the new origin.
				final int newIndex = actionIndex == 0 ? 1 : 0;
				activePointerId = MotionEventCompat.getPointerId(ev, newIndex);
				initialX = (int) (MotionEventCompat.getX(ev, newIndex) + 0.5f);
				initialY = (int) (MotionEventCompat.getY(ev, newIndex) + 0.5f);
			}
			result = super.onInterceptTouchEvent(ev);
			break;

		default:
			result = super.onInterceptTouchEvent(ev);
			break;
		}
		return result;
	}

	/**
	 * 按类型选择滚动手势判断阈值
	 * @param sclopConstant TOUCH_SLOP_DEFAULT 或 TOUCH_SLOP_PAGING，其他值不改变阈值
	 */
	@Override
	public void setScrollingTouchSlop(int sclopConstant) {
		// The parent class stores its own slop; this class keeps a matching copy for its own slop
		// test.
		super.setScrollingTouchSlop(sclopConstant);
		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		switch (sclopConstant) {
		case TOUCH_SLOP_DEFAULT:
			this.touchSlop = vc.getScaledTouchSlop();
			break;
		case TOUCH_SLOP_PAGING:
			// Paging slop is the larger threshold meant for page swipes.
			this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
			break;
		default:
			break;
		}
	}

}
