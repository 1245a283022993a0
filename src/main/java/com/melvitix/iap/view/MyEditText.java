/*
 * PEEditText subclass that draws a six-box PIN field itself and never draws the entered text,
 * since onDraw does not call super. It paints a bordered white rectangle split into six equal
 * boxes, with one filled dot per entered character up to six. The cursor is hidden in the
 * constructor.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.melvitix.powerenter.PEEditText;

/**
 * 六格支付密码输入框：画六个格子，每输入一位在对应格子里画一个圆点，不显示明文。
 */
public class MyEditText extends PEEditText {

	private static final int BOX_COUNT = 6;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public MyEditText(Context context) {
		this(context, null);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density);
		borderPaint.setColor(0xFFCCCCCC);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(Color.BLACK);
		setCursorVisible(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
				getResources().getDisplayMetrics());
		// For example, a width of 240px gives 40px boxes. The height becomes the larger of the
		// measured height and the smaller of 40px and 44dp.
		int height = Math.max(getMeasuredHeight(), Math.min(width / BOX_COUNT, minHeight));
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = borderPaint.getStrokeWidth();
		float width = getWidth() - stroke;
		float height = getHeight() - stroke;
		// Insetting by half the stroke keeps the whole border inside the view, so half of it is
		// not clipped at the edges.
		float half = stroke / 2f;
		rect.set(half, half, half + width, half + height);
		canvas.drawColor(Color.WHITE);
		canvas.drawRect(rect, borderPaint);
		float boxWidth = width / BOX_COUNT;
		for (int i = 1; i < BOX_COUNT; i++) {
			float x = half + boxWidth * i;
			canvas.drawLine(x, half, x, half + height, borderPaint);
		}
		// Even if getLength() is more than six, only six dots are drawn.
		int count = Math.min(getLength(), BOX_COUNT);
		// The dot radius is an eighth of the smaller box side. For example, 40px boxes give a 5px
		// radius.
		float radius = Math.min(boxWidth, height) / 8f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(half + boxWidth * i + boxWidth / 2f, half + height / 2f, radius, dotPaint);
		}
	}
}
