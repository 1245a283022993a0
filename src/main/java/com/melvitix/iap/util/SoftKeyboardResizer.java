/*
 * Resizes an activity's content view so it fits above the soft keyboard. attach creates an
 * instance that adds a global layout listener to the first child of android.R.id.content. On each
 * layout pass adjustLayout compares the bottom of the visible window frame with the last value
 * seen. When it changes, the child's height becomes the visible area if a keyboard seems open, or
 * the full root height otherwise. The listener holds the instance, so attach keeps no reference to
 * it.
 */
package com.melvitix.iap.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听软键盘高度,触发相应的事件
 */
public class SoftKeyboardResizer
{
	private View mContentView;
	private FrameLayout.LayoutParams contentViewLayout;
	private int mLastVisibleHeight;

	/**
	 * 私有化的构造函数
	 * 
	 * @param activity
	 */
	private SoftKeyboardResizer(Activity activity)
	{
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// 设置背景色为白色
		activity.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		// The content view must already be set so that this child exists, and its layout params
		// must be FrameLayout.LayoutParams for the cast below.
		mContentView = content.getChildAt(0);
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						SoftKeyboardResizer.this.adjustLayout();
					}
				});
		contentViewLayout = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
	}

	/**
	 * 根据可见区域调整布局高度
	 */
	private void adjustLayout()
	{
		int currentVisibleHeight = getVisibleHeight();
		if (currentVisibleHeight != mLastVisibleHeight)
		{
			// 获取根高度
			int rootHeight = mContentView.getRootView().getHeight();
			// 当前键盘的高度
			int keyboardHeight = rootHeight - currentVisibleHeight;
			// A hidden part larger than a quarter of the root counts as a keyboard. With a 2000 px
			// root and a visible bottom of 1200, 800 > 500, so the height becomes 1200; a smaller
			// gap, such as 100 px, restores 2000.
			if (keyboardHeight > (rootHeight / 4))
			{
				contentViewLayout.height = rootHeight - keyboardHeight;
			}
			else
			{
				contentViewLayout.height = rootHeight;
			}
			mContentView.requestLayout();
			// Recording the height means the layout pass that requestLayout triggers finds no
			// change and does not adjust again.
			mLastVisibleHeight = currentVisibleHeight;
		}
	}

	/**
	 * 键盘出现后重绘的键盘，可以获取键盘出现后剩余的界面
	 * 
	 * @return
	 */
	private int getVisibleHeight()
	{
		Rect r = new Rect();
		mContentView.getWindowVisibleDisplayFrame(r);
		// Uses r.bottom rather than the frame height, so a bar above the content does not shrink
		// the value.
		return r.bottom;
	}

	/**
	 * 核心的执行代码，在当前的activity上附加keyboardResizer
	 * 
	 * @param activity
	 *            activity
	 */
	public static void attach(Activity activity)
	{
		new SoftKeyboardResizer(activity);
	}
}
