/*
 * Draws one small round dot per page in a horizontal row and gives the dot at the current index
 * the selected color. setPageCount rebuilds every dot and then calls setCurrentPage, which
 * repaints all dots. The current index is the only state the two methods share.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * 页码指示器：每页一个圆点，当前页的圆点高亮。
 */
public class PageIndicator extends LinearLayout {

	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = 0xFFCCCCCC;

	private int currentPage;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Converts density-independent pixels to whole pixels, truncating any fraction. For example, 6
	 * dp at density 2.0 gives 12 px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** 设置页数，重建圆点 */
	public void setPageCount(int count) {
		// Old dots are removed first, so repeated calls never stack dots. The new dots have no
		// background until the setCurrentPage call below paints them.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			android.view.View dot = new android.view.View(getContext());
			LayoutParams params = new LayoutParams(dp(6), dp(6));
			params.leftMargin = dp(3);
			params.rightMargin = dp(3);
			addView(dot, params);
		}
		// Keeps the previous page if it still exists and otherwise clamps to the last dot. With
		// count 3 and current 5 this gives 2. With count 0 it gives 0 while there are no dots to
		// paint.
		setCurrentPage(Math.min(currentPage, Math.max(0, count - 1)));
	}

	/** 高亮第 page 页（从 0 开始） */
	public void setCurrentPage(int page) {
		currentPage = page;
		// Any page outside 0..childCount-1 leaves every dot in the normal color, because no index
		// matches.
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == page ? COLOR_SELECTED : COLOR_NORMAL);
			getChildAt(i).setBackgroundDrawable(dot);
		}
	}
}
