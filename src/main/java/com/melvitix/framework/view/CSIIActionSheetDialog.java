/*
 * Builds a bottom-anchored action sheet dialog entirely in code: a scrollable column of text rows
 * above a separate cancel button. The constructor reads the default display and creates the dialog
 * once through setupViews; addItems appends rows to the items list, and show clears the content
 * column, rebuilds one TextView per item via buildItems and displays the dialog. Tapping a row
 * reports its 1-based position to the OnItemClickListener and dismisses the dialog, while the
 * cancel button only dismisses.
 */
package com.melvitix.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionSheet弹出框
 */
@SuppressWarnings("deprecation")
public class CSIIActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView cancelView;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private Display display;
    /**
     * Rows accumulate across addItems calls and are never removed, so each show rebuilds every
     * item added so far.
     */
    private List<SheetItem> items;
    // 一级点击监听
    private OnItemClickListener listener;

    public CSIIActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // display must be set before setupViews, which sizes the main layout from
        // display.getWidth().
        display = windowManager.getDefaultDisplay();
        setupViews();
    }

    /**
     * DP到PX转换
     *
     * @param dp dp值
     * @return px
     */
    private int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5 +
        // 0.5 = 8px, and at density 2 it is 10.5, truncated to 10px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * 选择效果
     *
     * @param view    View
     * @param normal  正常GradientDrawable
     * @param pressed 按下GradientDrawable
     */
    private void setItemBackground(View view, GradientDrawable normal, GradientDrawable pressed) {
        // getCurrent() on a plain GradientDrawable returns the drawable itself; the selector shows
        // the pressed drawable while the row is touched and the normal one otherwise.
        StateListDrawable stateListDrawable = DrawableUtils.createPressedSelector(normal.getCurrent(), pressed.getCurrent());
        view.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * 动态添加item
     */
    private void buildItems() {
        // With no items the content column stays empty and only the cancel button is shown.
        if (items != null && items.size() > 0) {

            float density = context.getResources().getDisplayMetrics().density;
            int size = items.size();
            //超过6个滑动
            if (size >= 7) {
                // The cast holds because setupViews gave scrollView LinearLayout params inside the
                // vertical main layout; with seven or more rows its height is capped at half the
                // display height so the rest scrolls, otherwise it keeps its current height.
                LinearLayout.LayoutParams params = (LayoutParams) scrollView
                        .getLayoutParams();
                params.height = display.getHeight() / 2;//设置滚动区域的高度
                scrollView.setLayoutParams(params);
            }
            // The index runs from 1, so the first row reports position 1 to its listener.
            for (int i = 1; i <= size; i++) {
                SheetItem item = items.get(i - 1);
                String name = item.label;
                SheetItemColor color = item.color;
                final ItemClickListener listener = item.listener;
                TextView textView = new TextView(context);
                textView.setText(name);
                textView.setTextSize(18);
                textView.setGravity(Gravity.CENTER);
                // Corner shape follows position: a single row gets all four corners rounded like
                // the cancel button; otherwise the first row rounds only its top corners by 5dp,
                // the last only its bottom ones, and rows between stay square, so three rows form
                // one rounded block.
                if (size == 1) {
                    setItemBackground(textView, createCancelBackground(Color.WHITE), createCancelBackground(Color.parseColor("#bcbcbc")));
                } else {
                    if (i == 1) {
                        setItemBackground(textView, createItemBackground(Color.WHITE, 5f, 0f), createItemBackground(Color.parseColor("#bcbcbc"), 5f, 0f));
                    } else if (i == size) {
                        setItemBackground(textView, createItemBackground(Color.WHITE, 0f, 5f), createItemBackground(Color.parseColor("#bcbcbc"), 0f, 5f));
                    } else {
                        setItemBackground(textView, createItemBackground(Color.WHITE, 0f, 0f), createItemBackground(Color.parseColor("#bcbcbc"), 0f, 0f));
                    }

                }

                if (color == null) {
                    textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getValue()));
                } else {
                    //二级文本颜色
                    textView.setTextColor(Color.parseColor(color.getValue()));
                }

                // 高度
                int height = (int) (45 * density + 0.5f);
                // 45 * density + 0.5 is the same rounding as dpToPx, making each row 45dp tall
                // like the cancel button.
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                // Copied into a final local so each anonymous click listener captures its own row
                // number.
                final int position = i;
                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //返回第一级点击
                        listener.onClick(position);
                        // The dialog is dismissed after the item callback returns, so the callback
                        // runs while the sheet is still showing.
                        dialog.dismiss();
                    }
                });

                contentLayout.addView(textView);
            }
        }

    }

    /**
     * 创建取消背景
     *
     * @param color 背景色的颜色值
     * @return GradientDrawable
     */
    public GradientDrawable createCancelBackground(int color) {
        // Rounds all four corners by 5dp and draws a 1px outline; used for the cancel button and
        // for a lone item row.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(5));
        // 描边
        drawable.setStroke(1, Color.parseColor("#2E3135"));
        return drawable;
    }

    /**
     * 创建Item项背景
     *
     * @param color        背景色的颜色值
     * @param topRadius    圆角半径
     * @param bottomRadius 圆角半径
     * @return GradientDrawable
     */
    public GradientDrawable createItemBackground(int color, float topRadius, float bottomRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the first four values round the top corners and the last four the bottom ones;
        // createItemBackground(WHITE, 5f, 0f) yields a card rounded only on top.
        float top = dpToPx(topRadius);
        float bottom = dpToPx(bottomRadius);
        drawable.setCornerRadii(new float[]{
                top, top, top, top,
                bottom, bottom, bottom, bottom
        });
        // 描边
        drawable.setStroke(1, Color.parseColor("#2E3135"));
        return drawable;
    }

    /**
     * 添加数据
     *
     * @param strItems 数据源
     */
    public CSIIActionSheetDialog addItems(String[] strItems, OnItemClickListener listener) {
        // The listener field is overwritten on every call and each item wrapper reads it at click
        // time, so the last listener passed handles clicks on all rows, including rows added
        // earlier; with a null listener a click only dismisses the dialog.
        this.listener = listener;
        if (items == null) {
            items = new ArrayList<>();
        }
        for (int i = 0; i < strItems.length; i++) {
            //默认蓝色
            SheetItem item = new SheetItem(strItems[i], SheetItemColor.Blue, new ItemClickListener() {
                @Override
                public void onClick(int which) {
                    //设置二级下标从1开始
                    if (CSIIActionSheetDialog.this.listener != null) {
                        CSIIActionSheetDialog.this.listener.onItemClick(which);
                    }
                }
            });
            items.add(item);
        }
        return this;
    }

    /**
     * 初始化控件
     */
    public void setupViews() {
        // Called from the constructor; builds the view tree and the Dialog once, while item rows
        // are added later by show.
        int padding = dpToPx(10);
        LinearLayout mainLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(params);
        mainLayout.setPadding(padding, padding, padding, padding);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setMinimumWidth(display.getWidth());

        // 滚动布局
        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(params);
        scrollView.setFadingEdgeLength(0);

        // 内容布局
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(contentLayout);

        // 取消按钮
        cancelView = new TextView(context);
        int height = dpToPx(45);
        LayoutParams paramsText = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        paramsText.setMargins(0, dpToPx(8), 0, 0);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setLayoutParams(paramsText);
        cancelView.setTextSize(20);
        cancelView.setText("取消");
        cancelView.setTextColor(Color.parseColor("#037BFF"));

        setItemBackground(cancelView, createCancelBackground(Color.WHITE), createCancelBackground(Color.parseColor("#bcbcbc")));

        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mainLayout.addView(scrollView);
        mainLayout.addView(cancelView);
                // dialog参数设置
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setCancelable(false); // 点击返回键不取消
        dialog.setCanceledOnTouchOutside(true); // 点击外部可以取消
        dialog.setContentView(mainLayout);

        Window window = dialog.getWindow();
        GradientDrawable windowBackground = new GradientDrawable();
        // A transparent window background lets the rounded row backgrounds show against the dimmed
        // screen rather than over a window fill.
        windowBackground.setColor(Color.parseColor("#00000000")); // 透明
        window.setBackgroundDrawable(windowBackground);
        // 设置位置底部
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        // With bottom-left gravity, x and y of 0 pin the sheet to the bottom-left corner, and the
        // main layout's minimum width of the display width makes it span the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
    }

    /**
     * Per-row callback, receiving the row's 1-based position from buildItems.
     */
    public interface ItemClickListener {
        void onClick(int which);
    }

    /**
     * 显示dialog
     */
    public void show() {
        //动态添加子项
        contentLayout.removeAllViews();
        // The content column was just emptied, so rebuilding here avoids duplicate rows on
        // repeated shows and picks up items added since the last one.
        buildItems();
        dialog.show();
    }

    /**
     * 字体颜色
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");
        private String value = "";

        SheetItemColor(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 点击事件下标回调
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Fields are package-private and read directly by buildItems; as a non-static inner class each
     * instance holds a reference to its dialog.
     */
    public class SheetItem {
        String label;
        SheetItemColor color;
        ItemClickListener listener;

        public SheetItem(String label, SheetItemColor color, ItemClickListener listener) {
            this.label = label;
            this.color = color;
            this.listener = listener;
        }
    }
}
