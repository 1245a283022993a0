/*
 * Draws a frame with ID-card proportions centred in the view. The size comes from the view's own
 * size, or from the screen size passed in before layout. With withOverlay set, the area outside
 * the frame is shaded first and the green outline is drawn over it. The geometry is recomputed on
 * every onDraw into the reused frame Rect.
 */
package com.melvitix.iap.ui.auth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 身份证识别取景框：在相机预览上方居中画出身份证比例(85.6:54)的取景框，
 * withOverlay 为 true 时框外区域加半透明遮罩。
 */
public class CardPreviewView extends View {

    private final int screenWidth;
    private final int screenHeight;
    private final boolean withOverlay;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Rect frame = new Rect();

    public CardPreviewView(Context context, int screenWidth, int screenHeight) {
        this(context, screenWidth, screenHeight, false);
    }

    public CardPreviewView(Context context, int screenWidth, int screenHeight, boolean withOverlay) {
        super(context);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.withOverlay = withOverlay;
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        maskPaint.setColor(0x88000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout, getWidth and getHeight return 0, so the constructor's screen size is used
        // instead.
        int width = getWidth() > 0 ? getWidth() : screenWidth;
        int height = getHeight() > 0 ? getHeight() : screenHeight;
        // 取景框高为可用高度的 75%，宽按身份证比例，超宽时以宽度为准
        int frameHeight = height * 3 / 4;
        int frameWidth = (int) (frameHeight * 85.6f / 54f);
        // For example, a height of 800 gives a frame height of 600 and a width of 951; with a view
        // width of 1000 the cap is 900, so the width becomes 900 and the height 567.
        if (frameWidth > width * 9 / 10) {
            frameWidth = width * 9 / 10;
            frameHeight = (int) (frameWidth * 54f / 85.6f);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);

        if (withOverlay) {
            // The top, bottom, left and right strips tile the area around the frame without
            // overlap, so no part of the translucent mask is painted twice.
            canvas.drawRect(0, 0, width, frame.top, maskPaint);
            canvas.drawRect(0, frame.bottom, width, height, maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        }
        // Drawn last so the 4-pixel stroke sits above the mask.
        canvas.drawRect(frame, framePaint);
    }
}
