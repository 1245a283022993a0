/*
 * Horizontal progress bar that draws a thick reached line, the whole-number percentage, and then a
 * thin unreached line. setMax and setProgress keep progress within 0..max and redraw, and only
 * setProgress calls the listener. onDraw reserves room for the text so all three parts fit across
 * the padded width.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 横向进度条，已完成部分和未完成部分之间显示百分比数字，如 "━━━━ 45% ──────"。
 */
public class NumberProgressBar extends View {

	public interface OnProgressBarListener {
		void onProgressChange(int current, int max);
	}

	private int max = 100;
	private int progress = 0;
	private OnProgressBarListener listener;

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		reachedPaint.setColor(0xFF1E88E5);
		reachedPaint.setStrokeWidth(dp(2f));
		unreachedPaint.setColor(0xFFCCCCCC);
		unreachedPaint.setStrokeWidth(dp(1f));
		textPaint.setColor(0xFF1E88E5);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		textOffset = dp(4f);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setMax(int max) {
		// Zero or negative values are ignored, so max stays positive and onDraw never divides by
		// zero.
		if (max > 0) {
			this.max = max;
			this.progress = Math.min(progress, max);
			invalidate();
		}
	}

	/** 设置进度（限制在 0~max 之间）并通知监听 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
		if (listener != null) {
			listener.onProgressChange(this.progress, max);
		}
	}

	public void setOnProgressBarListener(OnProgressBarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height fits the taller of one text line and the reached stroke, plus the vertical
		// padding.
		int height = (int) (Math.max(textPaint.descent() - textPaint.ascent(), reachedPaint.getStrokeWidth())
				+ getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer percentage, rounded down. For example, progress 45 of max 200 gives 4500 / 200 =
		// 22%.
		String text = (progress * 100 / max) + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// Width left for the lines after the text and a gap on each side. The reached part takes
		// progress/max of it.
		float usable = right - left - textWidth - 2 * textOffset;
		float reachedEnd = left + usable * progress / max;
		if (reachedEnd > left) {
			canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
		}
		// At 0 the text starts at the left edge with no gap, since no reached line is drawn.
		float textStart = progress == 0 ? left : reachedEnd + textOffset;
		// Shifting by half the sum of descent and ascent centres the text vertically on the line.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		// At 100% the text ends exactly one gap before the right edge, so unreachedStart equals
		// right and no unreached line is drawn.
		if (unreachedStart < right) {
			canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
		}
	}
}
