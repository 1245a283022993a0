/*
 * RecyclerView with a horizontal GridLayoutManager that shows items as pages of rows by columns.
 * When a PagingAdapter is set, arrangePages pads its data list to whole pages with empty items. It
 * then reorders the list so items read left to right within a page. Padding objects are remembered
 * by identity so that clicks on them are dropped. A scroll listener snaps to the nearest page when
 * scrolling stops and updates the page indicator. fling jumps to a neighbouring page, and an item
 * decoration draws dividers on each cell's right and bottom edges.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 横向分页的宫格：每页 rows 行 columns 列，按行排列；左右滑动按整页翻页，可配页码指示器。
 * 不足一页的位置用 PagingAdapter.getEmptyItem() 补齐，补齐的格子点击无效。
 */
public class PageGridView extends RecyclerView {

	public interface OnItemClickListener {
		void onItemClick(PageGridView view, int position);
	}

	/** 分页宫格的适配器：getData() 为数据列表（会被补齐和重排），getEmptyItem() 为补位用的空数据 */
	public abstract static class PagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public abstract List getData();

		public abstract Object getEmptyItem();
	}

	private int rows = 1;
	private int columns = 1;
	private Drawable divider;
	private PageIndicator pageIndicator;
	private OnItemClickListener itemClickListener;
	/**
	 * Keyed by identity, so only the exact padding objects count, even if a real item is equal to
	 * one of them by equals().
	 */
	private final Map<Object, Boolean> paddingItems = new IdentityHashMap<Object, Boolean>();
	private int currentPage;

	public PageGridView(Context context) {
		this(context, null);
	}

	public PageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View child = findChildViewUnder(e.getX(), e.getY());
				if (child != null) {
					performItemClick(getChildAdapterPosition(child));
				}
				// Returning false leaves the touch to the normal RecyclerView handling.
				return false;
			}
		});
		addOnItemTouchListener(new SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				detector.onTouchEvent(e);
				// Only observes the events and never intercepts, so scrolling still works.
				return false;
			}
		});
		addItemDecoration(new ItemDecoration() {
			@Override
			public void onDrawOver(Canvas c, RecyclerView parent, State state) {
				if (divider == null) {
					return;
				}
				// The divider's intrinsic width is used as its thickness, with a minimum of 1px;
				// drawables without a size report -1.
				int size = Math.max(1, divider.getIntrinsicWidth());
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					int left = child.getLeft();
					int top = child.getTop();
					int right = child.getRight();
					int bottom = child.getBottom();
					divider.setBounds(right - size, top, right, bottom);
					divider.draw(c);
					divider.setBounds(left, bottom - size, right, bottom);
					divider.draw(c);
				}
			}
		});
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == SCROLL_STATE_IDLE) {
					int pageWidth = getPageWidth();
					if (pageWidth > 0) {
						int offset = computeHorizontalScrollOffset();
						// Rounds to the nearest page. For example, a page width of 300 and an
						// offset of 420 give page 1 and a scroll of -120. The indicator updates
						// only once the snap scroll goes idle exactly on a page boundary.
						int page = Math.round(offset / (float) pageWidth);
						if (page * pageWidth != offset) {
							smoothScrollBy(page * pageWidth - offset, 0);
						} else {
							setCurrentPage(page);
						}
					}
				}
			}
		});
	}

	/** 行数、列数和格子分隔线 */
	public void setGridConfig(int rows, int columns, Drawable divider) {
		this.rows = Math.max(1, rows);
		this.columns = Math.max(1, columns);
		this.divider = divider;
		// Span count is rows with horizontal orientation, so items fill each column top to bottom
		// before moving right; arrangePages reorders the data to compensate.
		setLayoutManager(new GridLayoutManager(getContext(), this.rows, GridLayoutManager.HORIZONTAL, false));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setPageIndicator(PageIndicator indicator) {
		this.pageIndicator = indicator;
		if (indicator != null) {
			indicator.setPageCount(getPageCount());
			indicator.setCurrentPage(currentPage);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (adapter instanceof PagingAdapter) {
			// Runs before super.setAdapter, so the first layout already sees the padded, reordered
			// list without needing a change notification.
			arrangePages((PagingAdapter) adapter);
		}
		if (getLayoutManager() == null) {
			setLayoutManager(new GridLayoutManager(getContext(), rows, GridLayoutManager.HORIZONTAL, false));
		}
		super.setAdapter(adapter);
		currentPage = 0;
		if (pageIndicator != null) {
			pageIndicator.setPageCount(getPageCount());
			pageIndicator.setCurrentPage(0);
		}
	}

	/**
	 * 补齐到整页，并把每页的数据由按行顺序重排为横向 GridLayoutManager 的按列顺序，使显示按行排列。
	 */
	@SuppressWarnings("unchecked")
	private void arrangePages(PagingAdapter adapter) {
		List data = adapter.getData();
		if (data == null) {
			return;
		}
		int perPage = rows * columns;
		paddingItems.clear();
		// For example, 2 rows x 4 columns with 10 items adds 6 empty items to reach 16.
		while (data.size() % perPage != 0) {
			Object empty = adapter.getEmptyItem();
			paddingItems.put(empty, Boolean.TRUE);
			data.add(empty);
		}
		List arranged = new ArrayList(data.size());
		for (int start = 0; start < data.size(); start += perPage) {
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					// Walks each page column by column. With 2 rows x 3 columns, page order 0 1 2
					// / 3 4 5 becomes 0 3 1 4 2 5. The layout fills that into the columns [0,3]
					// [1,4] [2,5], which shows rows 0 1 2 and 3 4 5 again.
					arranged.add(data.get(start + row * columns + column));
				}
			}
		}
		// The adapter's own list is changed in place, so adapter positions refer to the reordered
		// list.
		data.clear();
		data.addAll(arranged);
	}

	private void performItemClick(int position) {
		if (itemClickListener == null || position == NO_POSITION) {
			return;
		}
		Adapter adapter = getAdapter();
		if (adapter instanceof PagingAdapter) {
			List data = ((PagingAdapter) adapter).getData();
			// Padding cells are recognised by identity and their clicks are ignored.
			if (data != null && position < data.size() && paddingItems.containsKey(data.get(position))) {
				return;
			}
		}
		itemClickListener.onItemClick(this, position);
	}

	private int getPageWidth() {
		if (getChildCount() > 0) {
			// One page spans columns times the first child's width. Before any child is laid out,
			// the view width is used.
			return getChildAt(0).getWidth() * columns;
		}
		return getWidth();
	}

	private int getPageCount() {
		Adapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getItemCount();
		int perPage = rows * columns;
		// Ceiling division. For example, 17 items with 8 per page give 3 pages, and no adapter
		// gives 0.
		return (count + perPage - 1) / perPage;
	}

	private void setCurrentPage(int page) {
		currentPage = page;
		if (pageIndicator != null) {
			pageIndicator.setCurrentPage(page);
		}
	}

	/** 快速滑动时翻到前一页或后一页 */
	@Override
	public boolean fling(int velocityX, int velocityY) {
		int pageWidth = getPageWidth();
		if (pageWidth <= 0) {
			return super.fling(velocityX, velocityY);
		}
		int offset = computeHorizontalScrollOffset();
		// Positive velocity targets the page after the one the offset falls in; otherwise it
		// targets the start of that page. For example, with width 300 and offset 420, forward is
		// page 2 and back is page 1.
		int page = velocityX > 0 ? offset / pageWidth + 1 : offset / pageWidth;
		// Clamped to pages that exist. With no pages this gives 0, because the lower bound is
		// applied last.
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		smoothScrollBy(page * pageWidth - offset, 0);
		return true;
	}
}
