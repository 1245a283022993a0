/*
 * An ImageView subclass that adds no behaviour. Its constructors pass their arguments on to
 * ImageView, apart from defStyleRes, and onDetachedFromWindow only calls super.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclableImageView extends ImageView {

    public RecyclableImageView(Context context) {
        super(context);
    }

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclableImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
