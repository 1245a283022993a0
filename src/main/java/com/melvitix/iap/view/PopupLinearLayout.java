/*
 * Strokes a popup outline: an open blue V-shaped arrow tip at the top centre and, below it, a
 * green rounded rectangle filling the rest of the view. The shared paint field gets its colour set
 * again before each stroke. onLayout is overridden with an empty body, so this class positions no
 * children.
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
import android.widget.LinearLayout;

//自定义布局（弹出框）  
public class PopupLinearLayout extends LinearLayout {  
  
	private int arrowHeight = 20;// 矮了20  
	private double arrowAngle = Math.PI / 3;// 箭头60度的角  
	private Paint paint;  
	  
    public PopupLinearLayout(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  
  
    public PopupLinearLayout(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initPaint();
    }  
  
    private void initPaint() {  
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);  
        paint.setColor(Color.GREEN);  
        paint.setStyle(Paint.Style.STROKE);
    }  
  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        paint.setStrokeWidth(10);  
        int width = getWidth();  
        int height = getHeight();  
        Path mPath = new Path();  
   
    
            mPath.moveTo(getWidth() / 2, 0);// 此点为多边形的起点  
            paint.setColor(Color.BLUE);  
            // px is the half-width of the V: 20 / tan(60°) ≈ 11.5, truncated to 11, so each side
            // runs at 60° from (w/2±11, 20) up to the apex.
            int px = (int) (arrowHeight / Math.tan(arrowAngle));  
            mPath.lineTo(getWidth() / 2 + px, arrowHeight);  
            // Going back to the apex starts a separate segment, which leaves the V open at the
            // bottom rather than closing a triangle.
            mPath.moveTo(getWidth() / 2, 0);// 此点为多边形的起点  
            mPath.lineTo(getWidth() / 2 - px, arrowHeight);  
  
            canvas.drawPath(mPath, paint);  
            // Clearing the path keeps the arrow from being drawn again, in green, along with the
            // rectangle.
            mPath.reset();  
  
  
          
            RectF rectf = new RectF();  
            rectf.left = 0;  
            rectf.top = arrowHeight;  
            rectf.right = width;  
            rectf.bottom = height;  
            paint.setColor(Color.GREEN);  
            mPath.addRoundRect(rectf, 10, 10, Direction.CCW);  
            canvas.drawPath(mPath, paint);  
      
    }  
  
}
