/*
 * A ListView that listens to its own scrolling. onScroll records the first visible row and shows
 * an optional footer only when the rows overflow the screen. onScrollStateChanged calls the
 * registered OnLoadMoreListener whenever scrolling comes to rest away from the top.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * File: PullUpListView.java
 * Function:  自定义listview，上拉可加载下一页数据
 * 
 */
public class PullUpListView extends ListView implements OnScrollListener {

	private View footerView = null;
	private int firstVisibleItem;
	private Context context;

	public PullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupListView();
	}

	private void setupListView() {
		setOnScrollListener(this);
		// 去掉listview底部的横线
		this.setFooterDividersEnabled(false);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec of Integer.MAX_VALUE >> 2 (536870911, within the spec's 30-bit size
		// field) lets the list measure every row, so its height matches its full content.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		if (footerView == null)
			return;
		
		// For example, 8 visible of 8 total hides the footer, while 8 of 20 shows it.
		if (visibleItemCount == totalItemCount) {
			footerView.setVisibility(GONE);
		} else {
			footerView.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		// State 0 is SCROLL_STATE_IDLE. Stopping with row 5 on top calls onLoadMore, while
		// stopping at row 0 does not. The listener must be set before the first such stop.
		if (scrollState == 0 && firstVisibleItem != 0) {
			callback.onLoadMore();
		}
	}

	private OnLoadMoreListener callback;

	public void setMyPullUpListViewCallBack(OnLoadMoreListener callback) {
		this.callback = callback;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

}
