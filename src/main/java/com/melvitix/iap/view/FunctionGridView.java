/*
 * Draws a quick-access panel. A header block fills the left 3/11 of the width and shows an
 * optional icon over a fixed label. The remaining 8/11 is a two-column grid of text cells filled
 * in order, with odd entries on the left and even entries on the right. onSizeChanged turns the
 * view size and item count into the row count and cell size, and onDraw paints the header and
 * cells and records each cell's rectangle. The setters change a paint or the icon and redraw
 * through refresh.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.zyt.mobile.R;

import java.util.ArrayList;

/**
 * 快捷栏自定义组件
 */
public class FunctionGridView extends View {

    /**
     * Extra pixel shift applied both to the icon top and to the label baseline below it in
     * drawHeader.
     */
    private int iconOffset = 50; // icon的偏移量

    //默认属性
    private final int defaultTextColor = Color.WHITE;
    private final int defaultBackgroundColor = Color.RED;
    /**
     * Pixel gap between the header and the cells, between the two columns and between rows.
     */
    private final int gap = 5; //item之间的间距

    //当前属性
    private int textColor;
    private int backgroundColor;
    //要画出的属性
    private ArrayList<Region> regions; //item的点击区域记录
    private Bitmap icon;
    private ArrayList<String> items; //每个item下的text
    private Paint labelPaint; //文字画笔
    private Paint backgroundPaint;
    private Paint textPaint;
    private int viewWidth, viewHeight;
    private int rowCount;//item的行数
    private int itemHeight, itemWidth;

    public FunctionGridView(Context context) {
        this(context, null);
    }

    public FunctionGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //init attr
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FuncView);

        try {
            // 下标1为文字颜色，下标0为背景颜色
            textColor = arr.getColor(R.styleable.FuncView_textColor, defaultTextColor);
            backgroundColor = arr.getColor(R.styleable.FuncView_backgroundColor, defaultBackgroundColor);
        } finally {
            arr.recycle();
        }

        //init data
        initData();
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);// 模式
        int specSize = MeasureSpec.getSize(widthMeasureSpec);// 尺寸
        switch (specMode) {
            /*
             * UNSPECIFIED 父容器没有对当前View有任何限制，当前View可以任意取尺寸 如系统内部，想多大就多大
             */
            case MeasureSpec.UNSPECIFIED:
                // With no constraint from the parent, the width falls back to 400 px; wrap_content
                // (AT_MOST) gets the full available size, not a size based on the content.
                result = 400;
                break;
            /*
             * EXACTLY 当前的尺寸就是当前View应该取的尺寸 对应LayoutParams中的match_parent和具体的数值两种模式
             */
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            /*
			 * AT_MOST 当前尺寸是当前View能取的最大尺寸 对应LayoutParams中的wrap_content
			 */

        }
        return result;
    }

    /**
     * 画每个item
     *
     * @param canvas
     */
    private void drawItems(Canvas canvas) {
        // regions is rebuilt on every draw with one rectangle per item in item order, so index i
        // matches items.get(i).
        regions.clear();
        float last = 0;
        // Only right cells advance last, so each left cell starts below the previous row and its
        // right partner reuses that top. For height 610 with five items, itemHeight is 200 and the
        // tops are 0,0 then 205,205 then 410, ending at 610.
        for (int i = 1; i <= items.size(); i++) {
            Region region = new Region();
            if (i % 2 == 0) {
                RectF r = new RectF();
                r.left = viewWidth * (7f / 11f) + gap;
                r.right = r.left + itemWidth;
                if (i == 2) {
                    r.top = last;
                } else {
                    r.top = last + gap;
                }
                r.bottom = r.top + itemHeight;
                canvas.drawRect(r, backgroundPaint);
                Rect rect = new Rect();
                textPaint.getTextBounds(items.get(i - 1), 0, items.get(i - 1).length(), rect);
                // Text is centered by moving half its measured width left and half its height down
                // from the cell center.
                canvas.drawText(items.get(i - 1), r.left + r.width() / 2 - rect.width() / 2, r.top + r.height() / 2 + rect.height() / 2, textPaint);
                last = r.bottom;
                region.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            } else {
                RectF r = new RectF();
                r.left = viewWidth * (3f / 11f) + gap;
                r.right = r.left + itemWidth;
                if (i == 1) {
                    r.top = last;
                } else {
                    r.top = last + gap;
                }
                r.bottom = r.top + itemHeight;
                canvas.drawRect(r, backgroundPaint);
                Rect rect = new Rect();
                textPaint.getTextBounds(items.get(i - 1), 0, items.get(i - 1).length(), rect);
                canvas.drawText(items.get(i - 1), r.left + r.width() / 2 - rect.width() / 2, r.top + r.height() / 2 + rect.height() / 2, textPaint);
                region.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            }
            regions.add(region);
        }
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);// 模式
        int specSize = MeasureSpec.getSize(heightMeasureSpec);// 尺寸
        switch (specMode) {
            /*
             * UNSPECIFIED 父容器没有对当前View有任何限制，当前View可以任意取尺寸 如系统内部，想多大就多大
             */
            case MeasureSpec.UNSPECIFIED:
                // Same rule as measureWidth: 400 px without a constraint, otherwise the full size
                // the parent offers.
                result = 400;
                break;
            /*
             * EXACTLY 当前的尺寸就是当前View应该取的尺寸 对应LayoutParams中的match_parent和具体的数值两种模式
             */
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            /*
			 * AT_MOST 当前尺寸是当前View能取的最大尺寸 对应LayoutParams中的wrap_content
			 */
        }
        return result;
    }

    /**
     * 初始化每个item下的text 初始化item点击区域记录
     */
    private void initData() {
        items = new ArrayList<>();
        items.add("股票交易");
        items.add("证券详情");
        items.add("基金买卖");
        items.add("金融推广");
        items.add("金融推广2");
        regions = new ArrayList<>();
        // decodeResource returns null when the resource can't be decoded; drawHeader then draws
        // the label alone.
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_finance);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        labelPaint.setColor(textColor);
        labelPaint.setTextSize(15);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        backgroundPaint.setColor(backgroundColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(40);
    }

    /**
     * @param canvas 画头部
     */
    private void drawHeader(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.left = 0;
        // The header spans the full height, and its right edge is the line that the left column
        // starts from, one gap further right.
        rectF.right = viewWidth * (3f / 11f);
        rectF.top = 0;
        rectF.bottom = viewHeight;
        canvas.drawRect(rectF, backgroundPaint);
        Rect rect = new Rect();
        textPaint.getTextBounds("理财", 0, "理财".length(), rect);
        if (icon != null) {
            float iconLeft = rectF.width() / 2 - icon.getWidth() / 2;
            // The icon top is raised 1.2 icon heights above the center, then shifted down by
            // iconOffset and half the text height, and the label baseline sits iconOffset below
            // the icon. Height 600, icon 100 and text 40 give an icon top of 250 and a baseline of
            // 400.
            float iconTop = (float) (rectF.height() / 2 - 1.2 * icon.getHeight() + iconOffset + rect.height() / 2);
            canvas.drawBitmap(icon, iconLeft, iconTop, null);
            canvas.drawText("理财", rectF.width() / 2 - rect.width() / 2, iconTop + icon.getHeight() + iconOffset, textPaint);
        } else {
            // Without an icon, the baseline sits half a text height above the vertical center.
            canvas.drawText("理财", rectF.width() / 2 - rect.width() / 2, rectF.height() / 2 - rect.height() / 2, textPaint);
        }
    }

    /**
     * 刷新界面
     */
    public void refresh() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole canvas is painted white first, so the gaps between header and cells stay
        // white.
        canvas.drawColor(Color.WHITE);
        drawHeader(canvas);
        drawItems(canvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 计算控件的宽
        int widthSize = measureWidth(widthMeasureSpec);
        // 计算控件的高
        int heightSize = measureHeight(heightMeasureSpec);
        // 设置控件的宽和高
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 计算视图大小尺寸
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // rowCount is the item count rounded up to pairs, so 5 items give 3 rows. itemWidth splits
        // 8/11 of the width minus two gaps over two columns; width 1100 gives (800 - 10) / 2 =
        // 395, so the right cell ends exactly at 1100.
        rowCount = items.size() % 2 == 0 ? items.size() / 2 : items.size() / 2 + 1;
        itemHeight = (viewHeight - (rowCount - 1) * gap) / rowCount;
        itemWidth = (int) (viewWidth * (8f / 11f) - gap * 2) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (regions.size() != 0)
                    for (int i = 0; i < regions.size(); i++) {
                        if (regions.get(i).contains((int) event.getX(), (int) event.getY())) {
                        }
                    }
                break;
        }
        return true;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Overrides View's setter without calling it: only the paint for the header and cells
        // changes, and the view's own background is left alone.
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        refresh();
    }

    public void setImageBitmap(Bitmap icon) {
        this.icon = icon;
        refresh();
    }

    public void setText_color(int textColor) {
        // Recolors both the header label and the cell text, which are drawn with textPaint.
        this.textColor = textColor;
        textPaint.setColor(textColor);
        refresh();
    }
}
