/*
 * A FrameLayout that, once constructed, moves the host activity's decor content inside a
 * SlidingView so the whole screen can be swiped. Reaching page initialPage finishes the activity.
 * The context must be an Activity, because it is cast. An optional AnimListener receives every
 * scroll offset, and a WebView can be handed to the slider through getSpecialView.
 */
package com.melvitix.iap.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class SlidingLayout extends FrameLayout {
    private SlidingView.SlidingViewListener pageListener;
    private SlidingView slider;
    private View contentView;
    private final int initialPage = 1;
    private AnimListener animListener;
    private WebView specialView;
    private Activity activity;


    public SlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slider = new SlidingView(context);

        addView(slider);
        pageListener = new PageListener();
        slider.setOnPageChangeListener(pageListener);

        activity = (Activity) context;
        wrapDecorView(activity);
    }

    /**
     * The content must be removed from the decor before it is re-parented into the slider, because
     * a view may have only one parent. This layout is then added to the decor in its place.
     */
    private void wrapDecorView(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup realContent = (ViewGroup) decor.getChildAt(0);
        decor.removeView(realContent);
        setContentView(realContent);
        decor.addView(this);
    }

    private void setContentView(View realContent) {
        contentView = realContent;
        slider.setContent(realContent);
    }

    private class PageListener implements SlidingView.SlidingViewListener {

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll callback that reports page 1 finishes the activity. The listener is still
            // notified for that same callback.
            if (position == initialPage){
                activity.finish();
            }
            if(animListener != null)
                animListener.onAnimate(contentView, positionOffset, positionOffsetPixels);
        }

        @Override
        public WebView getSpecialView() {
            return specialView;
        }
    }

    /**
     * Registering a listener also passes false to slider.setShouldDraw.
     */
    public void setOnAnimListener(AnimListener animListener) {
        this.animListener = animListener;
        slider.setShouldDraw(false);
    }

    public void setSpecialView(WebView specialView) {
        this.specialView = specialView;
    }

    public interface AnimListener{
        void onAnimate(View contentView, float offset, int offsetPixels);
    }

}
