/*
 * A custom view that draws a success ticket: a colored circle holding a white check mark, a fixed
 * success caption under it, light-gray half-circle notches on the left and right edges near the
 * bottom, and a dashed line between the notches. Sizes and the circle color come from XML
 * attributes. The fallback defaults are given in raw pixels.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import cn.mobile.pay.ui.res.R;

public class RechargeResultView extends View {

    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float topOffset;
    private float textSize;
    private int color;
    private float circleRadius;
    private float textOffset;

    private float bottomMargin;
    private float endRadius;

    public RechargeResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults are raw pixels, not dp.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RechargeResultView);
        bottomMargin = array.getDimension(R.styleable.RechargeResultView_bottomMargin, 10);
        endRadius = array.getDimension(R.styleable.RechargeResultView_endRadius, 20);
        topOffset = array.getDimension(R.styleable.RechargeResultView_topOffset, 60);
        textSize = array.getDimension(R.styleable.RechargeResultView_textSize, 18);
        color = array.getColor(R.styleable.RechargeResultView_color, Color.RED);
        circleRadius = array.getDimension(R.styleable.RechargeResultView_circleRadius, 100);
        textOffset = array.getDimension(R.styleable.RechargeResultView_textOffset, 40);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景圆
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The circle is centred horizontally with its top edge at topOffset, so its centre is at
        // topOffset + circleRadius (160 px with the defaults).
        canvas.drawCircle(getWidth() / 2, topOffset + circleRadius, circleRadius, fillPaint);

        //绘制"√"
        float sqX1 = getWidth() / 2 - circleRadius;
        float sqY1 = topOffset;
        float sqX2 = getWidth() / 2 + circleRadius;
        float sqY2 = topOffset + 2 * circleRadius;
        float sqMidX = (sqX1 + sqX2) / 2;
        float sqMidY = (sqY1 + sqY2) / 2;

        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.STROKE);
        // The same paint is reused for each shape, so color, style and stroke width are reset
        // before each shape is drawn.
        fillPaint.setStrokeWidth(10);

        Path path = new Path();
        path.moveTo(sqMidX - 60, sqMidY);
        path.lineTo(sqMidX, sqMidY + 30);
        path.lineTo(sqMidX + 60, sqMidY - 45);
        canvas.drawPath(path, fillPaint);

        //绘制文字
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        // The caption baseline is the circle's bottom plus textOffset. With the defaults that is
        // 60 + 200 + 40 = 300 px.
        canvas.drawText("充值成功!", getWidth() / 2, topOffset + circleRadius * 2 + textOffset, paint);

        //绘制两侧的半圆
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.LTGRAY);
        // The centres sit at x = 0 and x = width, so only half of each circle falls inside the
        // view, which forms the notches.
        canvas.drawCircle(0, getHeight() - bottomMargin - endRadius, endRadius, fillPaint);
        canvas.drawCircle(getWidth(), getHeight() - bottomMargin - endRadius, endRadius, fillPaint);

        fillPaint.setColor(Color.BLACK);
        fillPaint.setStrokeWidth(3);

        Path mPath = new Path();
        // Dashes are 10 px on and 10 px off, starting at phase 5. The line begins and ends 40 px
        // inside each notch.
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 5);
        mPath.moveTo(endRadius + 40, getHeight() - bottomMargin - endRadius);
        mPath.lineTo(getWidth() - endRadius - 40, getHeight() - bottomMargin - endRadius);
        fillPaint.setPathEffect(effects);
        canvas.drawPath(mPath, fillPaint);
        // fillPaint is a field reused on the next onDraw, so the dash effect is cleared to keep
        // the check mark solid.
        fillPaint.setPathEffect(null);
    }
}
