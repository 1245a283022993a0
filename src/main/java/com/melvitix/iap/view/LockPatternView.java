/*
 * 3x3 pattern-lock view. Touch events hit-test the finger against circles with a radius of 0.3 of
 * a cell, and each hit cell goes through addCell, which also inserts a skipped middle cell. The
 * ordered cells are kept in pattern, mirrored by the selected grid. onDraw joins the cell centres
 * in order, extends the line to the finger while a gesture is active, and colours selected circles
 * by displayMode. On lift or cancel the listener receives a copy of the pattern. The pattern stays
 * visible until clearPattern, a delayed clear, or the next touch down.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件。手指划过的点按顺序连成图案，抬起时回调 onPatternDetected。
 * 点的序号 index = 行 * 3 + 列（0~8）。
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点 */
	public static final class Cell {
		/**
		 * One shared instance per index, so Cell.of returns the same object for the same position.
		 * Cell.of does no range check, so callers must keep row and column within 0..2; (0, 3)
		 * yields cell (1, 0).
		 */
		private static final Cell[] CELLS = new Cell[9];

		static {
			for (int i = 0; i < 9; i++) {
				CELLS[i] = new Cell(i / 3, i % 3);
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row * 3 + column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/** 点的序号：行 * 3 + 列 */
		public int getIndex() {
			return row * 3 + column;
		}

		/** 序号的字符串形式，用于拼接手势密码 */
		public String toKeyString() {
			return String.valueOf(getIndex());
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	public enum DisplayMode {
		/** 正常显示 */
		DEFAULT,
		/** 图案有误，红色显示 */
		ERROR
	}

	public interface PatternListener {
		/** 从一个点开始画图案 */
		default void onPatternStart() {
		}

		/** 在点以外按下，之前的图案被清除 */
		default void onPatternCleared() {
		}

		/** 画完（抬起手指），pattern 为依次经过的点 */
		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_ERROR = 0xFFF44336;

	/**
	 * Cells in the order they were added. selected mirrors them as a grid for quick "already used"
	 * checks, and clearPattern resets both together.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] selected = new boolean[3][3];
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private DisplayMode displayMode = DisplayMode.DEFAULT;
	private PatternListener listener;
	private boolean inProgress;
	/**
	 * -1 means there is no finger position to draw to. Set on touch down and move, and reset on up
	 * or cancel.
	 */
	private float touchX = -1;
	private float touchY = -1;

	/**
	 * Kept as one field so removeCallbacks can cancel a pending delayed clear.
	 */
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearPattern();
		}
	};

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		circlePaint.setStrokeWidth(2 * density);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	/** 设置当前图案的显示方式 */
	public void setPattern(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/** 清除图案，恢复正常显示 */
	public void clearPattern() {
		// Cancels any pending delayed clear so it cannot later wipe a pattern drawn after this
		// call.
		removeCallbacks(clearRunnable);
		pattern.clear();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				selected[r][c] = false;
			}
		}
		displayMode = DisplayMode.DEFAULT;
		inProgress = false;
		invalidate();
	}

	/** 延迟 millis 毫秒后清除图案 */
	public void clearPatternDelayed(long millis) {
		// Only the most recent delay stays pending.
		removeCallbacks(clearRunnable);
		postDelayed(clearRunnable, millis);
	}

	public void clearPatternAfter(long millis) {
		clearPatternDelayed(millis);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops a pending clear so it does not run after the view has left the window.
		removeCallbacks(clearRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		// With no height limit, the view becomes a square as wide as it is allowed to be.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		}
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		// Side of one cell, taken from the smaller padded dimension, so the grid stays square even
		// if the view is not.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellSize() * (row + 0.5f);
	}

	/** 触点落在某个点的圆内时返回该点 */
	private Cell hitCell(float x, float y) {
		// The hit circle matches the outer ring drawn in onDraw. Touches between rings select
		// nothing.
		float radius = cellSize() * 0.3f;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float dx = x - centerX(c);
				float dy = y - centerY(r);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(r, c);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// 两点之间正好隔着一个未选的点时（如 0 -> 2），把中间的点也加上
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// Both deltas must be 0 or ±2, so only a straight or diagonal jump over exactly one
			// cell qualifies. For example, 0 -> 8 (dRow 2, dColumn 2) adds 4, while 0 -> 5 (dRow
			// 1, dColumn 2) adds nothing.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				int midRow = last.getRow() + dRow / 2;
				int midColumn = last.getColumn() + dColumn / 2;
				if (!selected[midRow][midColumn]) {
					selected[midRow][midColumn] = true;
					pattern.add(Cell.of(midRow, midColumn));
				}
			}
		}
		selected[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// Every new touch starts from an empty pattern, which also cancels any pending
				// delayed clear.
				clearPattern();
				Cell cell = hitCell(x, y);
				if (cell != null) {
					addCell(cell);
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
				} else if (listener != null) {
					listener.onPatternCleared();
				}
				touchX = x;
				touchY = y;
				invalidate();
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				Cell cell = hitCell(x, y);
				// Cells already in the pattern are ignored, so each cell appears at most once.
				if (cell != null && !selected[cell.getRow()][cell.getColumn()]) {
					addCell(cell);
					if (!inProgress) {
						inProgress = true;
						if (listener != null) {
							listener.onPatternStart();
						}
					}
				}
				touchX = x;
				touchY = y;
				invalidate();
				return true;
			}
			// Lift and cancel both end the gesture and report the pattern. An empty pattern is not
			// reported.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				inProgress = false;
				touchX = -1;
				touchY = -1;
				invalidate();
				if (!pattern.isEmpty() && listener != null) {
					// A copy is passed, so later clearing or extending of the internal list does
					// not change what the listener holds.
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
				return true;
			default:
				return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ERROR recolours only the line and the selected circles. Unselected circles keep
		// COLOR_NORMAL.
		int activeColor = displayMode == DisplayMode.ERROR ? COLOR_ERROR : COLOR_SELECTED;
		float size = cellSize();
		float outer = size * 0.3f;
		float inner = size * 0.1f;
		if (!pattern.isEmpty()) {
			path.reset();
			for (int i = 0; i < pattern.size(); i++) {
				Cell cell = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				} else {
					path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				}
			}
			// While a gesture is active, the line trails from the last cell to the finger.
			if (inProgress && touchX >= 0) {
				path.lineTo(touchX, touchY);
			}
			linePaint.setColor(activeColor);
			// Alpha is set after setColor, because setColor also replaces the alpha.
			linePaint.setAlpha(0x99);
			canvas.drawPath(path, linePaint);
		}
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				float cx = centerX(c);
				float cy = centerY(r);
				boolean on = selected[r][c];
				// Each point is a stroked ring plus a filled centre one third its radius (0.1
				// versus 0.3 of a cell).
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, outer, circlePaint);
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, inner, circlePaint);
			}
		}
	}
}
