/*
 * Draws a horizontal line through the vertical middle of the shape, split into equal-width
 * segments, one per color in array order.
 */
package com.melvitix.iap.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class LineSegmentShape extends Shape {

    private float strokeWidth;
    private int[] colors;

    public LineSegmentShape(float strokeWidth,int[] colors) {
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float per = (float)1/colors.length;
        int index = 0;
        paint.setStrokeWidth(strokeWidth);
        for (int color : colors) {
            paint.setColor(color);
            // Arguments are evaluated left to right, so the start uses the old index and the end
            // the incremented one; 3 colors on width 300 give segments 0–100, 100–200 and 200–300.
            canvas.drawLine(index * per * getWidth(), getHeight() / 2, (++index) * per * getWidth(), getHeight() / 2, paint);
        }
    }
}
