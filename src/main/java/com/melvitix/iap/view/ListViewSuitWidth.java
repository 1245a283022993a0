/*
 * A ListView whose width always equals its widest row plus padding. Every measure pass binds each
 * adapter row, measures it without constraints and forces the result as an exact width, while the
 * height follows the parent's spec.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 测量子项最大宽度
 */
public class ListViewSuitWidth extends ListView {
    public ListViewSuitWidth(Context context) {
        super(context);
    }

    public ListViewSuitWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewSuitWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getMaxWidthOfChildren() {
        int maxWidth = 0;
        View view = null;
        // Expects an adapter to be set. Each row view is passed back as convertView so the adapter
        // can reuse it, and an empty adapter gives 0, leaving only the padding.
        for (int i = 0, l = getAdapter().getCount(); i < l; i++) {
            view = getAdapter().getView(i, view, this);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            if (view.getMeasuredWidth() > maxWidth)
                maxWidth = view.getMeasuredWidth();
        }

        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                getMaxWidthOfChildren() + getPaddingLeft() + getPaddingRight(),
                MeasureSpec.EXACTLY);

        super.onMeasure(expandSpec, heightMeasureSpec);

    }

}
