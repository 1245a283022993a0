/*
 * Lays out one child below a top strip of arrowHeight pixels. It paints a green rounded rectangle
 * behind the child and a green square in the strip's left corner. onMeasure adds the strip to the
 * size, onLayout offsets the child by it, and onDraw reads the measured size, so all three must
 * agree on arrowHeight.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PopViewGroup extends LinearLayout {

	private int arrowHeight = 20;// 矮了20
	private double arrowAngle = Math.PI / 3;// 箭头60度的角
	private Paint paint;

	public PopViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PopViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Setting any background, even a transparent one, makes the view group draw, so onDraw
		// runs.
		setBackgroundColor(Color.TRANSPARENT);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setColor(Color.GREEN);
	}

	/**
	*  绘制圆角矩形和左上角的方块
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		pt.setColor(Color.RED);
		Path pm = new Path();
		pm.moveTo(0, 0);

		// 绘制矩形
		RectF rectf = new RectF();
		rectf.left = 0;
		rectf.top = arrowHeight;
		rectf.right = getMeasuredWidth();
		rectf.bottom = getMeasuredHeight();

		// This replaces the red set above before anything is drawn, so both shapes come out green.
		pt.setColor(Color.GREEN);
		pm.addRoundRect(rectf, 10, 10, Direction.CCW);

		canvas.drawPath(pm, pt);

		Path mPath = new Path();
		int startX = 0;
		int startY = 0;

		mPath.moveTo(startX, startY);// 此点为多边形的起点
		
			mPath.lineTo(startX, startY + arrowHeight);
			// The square spans (0,0) to (20,20), filling the strip above the rectangle's rounded
			// top-left corner.
			mPath.lineTo(startX + arrowHeight, startY + arrowHeight);
			mPath.lineTo(startX + arrowHeight, startY);
			mPath.lineTo(startX, startY);

			canvas.drawPath(mPath, pt);
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 当前item个数=只能为1个(一个viewgroup)

		View child = getChildAt(0);
		// A 300x100 child is placed at (0,20)-(300,120), and the l, t, r, b bounds are ignored.
		child.layout(0, arrowHeight, child.getMeasuredWidth(), arrowHeight + child.getMeasuredHeight());

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 计算孩子的宽高
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// 得到孩子个数
		int count = getChildCount();
		// 计算自己的宽高
		int width = 0;
		int height = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Widths and heights are both summed, so one 300x100 child yields 300x120, and
				// GONE children add nothing.
				width += child.getMeasuredWidth();
				height += child.getMeasuredHeight();
			}
		}

		setMeasuredDimension(width, height + arrowHeight);
	}

}
