/*
 * Custom View that draws a single line series from IncomeExpendInfo rows. setData copies each
 * row's month label and either its expend or income string, parsed to float, into two parallel
 * lists, then requests a redraw. onDraw scales the values between min(0, smallest) and max(0,
 * largest), spreads the points evenly across the padded width, and draws the labels, the line and
 * the dots. The type selects both which field is read and the line colour.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.melvitix.iap.bean.IncomeExpendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按月的收入/支出折线图。type 0 画收入（getIncome），1 画支出（getExpend），横轴为月份（getMonth）。
 * 无数据时只画横轴。
 */
public class LineChartView extends View {

	public static final int TYPE_INCOME = 0;
	public static final int TYPE_EXPEND = 1;

	private int type = TYPE_INCOME;
	private final List<String> months = new ArrayList<String>();
	/**
	 * Same length and order as months. Null or unparsable amounts are stored as 0.
	 */
	private final List<Float> values = new ArrayList<Float>();

	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		axisPaint.setColor(0xFFDDDDDD);
		axisPaint.setStrokeWidth(dp(1));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(dp(2));
		pointPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(0xFF999999);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** 当前显示的类型：0 收入，1 支出 */
	public int getType() {
		return type;
	}

	/** 设置类型和数据；list 可为 null（清空图线） */
	public void setData(int type, List<IncomeExpendInfo> list) {
		this.type = type;
		months.clear();
		values.clear();
		if (list != null) {
			for (IncomeExpendInfo info : list) {
				months.add(info.getMonth() == null ? "" : info.getMonth());
				values.add(parse(type == TYPE_EXPEND ? info.getExpend() : info.getIncome()));
			}
		}
		invalidate();
	}

	private static float parse(String value) {
		if (value == null) {
			return 0f;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Width comes from the parent. Height defaults to 160dp unless the spec requires
		// otherwise.
		setMeasuredDimension(width, resolveSize((int) dp(160), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = type == TYPE_EXPEND ? 0xFFFF9800 : 0xFF1E88E5;
		linePaint.setColor(color);
		pointPaint.setColor(color);
		float textHeight = textPaint.descent() - textPaint.ascent();
		float left = getPaddingLeft() + dp(16);
		float right = getWidth() - getPaddingRight() - dp(16);
		// The top and bottom margins each leave one text line plus 8dp, for the value labels above
		// points and the month labels below the axis.
		float top = getPaddingTop() + textHeight + dp(8);
		float bottom = getHeight() - getPaddingBottom() - textHeight - dp(8);
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		int count = values.size();
		if (count == 0) {
			return;
		}
		// Starting both at 0 keeps zero on the scale, so all-positive data rises from the axis.
		// For example, values 20 and 80 give min 0 and max 80.
		float max = 0f;
		float min = 0f;
		for (float v : values) {
			max = Math.max(max, v);
			min = Math.min(min, v);
		}
		// A flat series, such as all zeros, gives a range of 0. Using 1 avoids dividing by zero
		// and puts every point on the axis.
		float range = max - min == 0f ? 1f : max - min;
		float step = count > 1 ? (right - left) / (count - 1) : 0f;
		path.reset();
		for (int i = 0; i < count; i++) {
			// A single point is centred horizontally, because step is 0 in that case.
			float x = count > 1 ? left + step * i : (left + right) / 2f;
			// For example, with min 0, range 80 and value 20, y lands a quarter of the way from
			// bottom to top.
			float y = bottom - (values.get(i) - min) / range * (bottom - top);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			canvas.drawText(months.get(i), x, bottom + textHeight + dp(2), textPaint);
			canvas.drawText(format(values.get(i)), x, y - dp(6), textPaint);
		}
		canvas.drawPath(path, linePaint);
		// Dots are drawn in a second pass so they sit on top of the finished line.
		for (int i = 0; i < count; i++) {
			float x = count > 1 ? left + step * i : (left + right) / 2f;
			float y = bottom - (values.get(i) - min) / range * (bottom - top);
			canvas.drawCircle(x, y, dp(3), pointPaint);
		}
	}

	private static String format(float value) {
		// Whole numbers print without decimals (12.0 becomes "12"). Other values get two places,
		// using Locale.US so the decimal mark is a dot.
		if (value == (long) value) {
			return String.valueOf((long) value);
		}
		return String.format(java.util.Locale.US, "%.2f", value);
	}
}
