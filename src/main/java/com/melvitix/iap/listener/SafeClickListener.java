/*
 * Forwards a view click to handleClick unless CommonUtils.isFastDoubleClick() reports it as a
 * repeat, in which case the click is dropped.
 */
package com.melvitix.iap.listener;

import android.view.View;

import com.melvitix.iap.util.CommonUtils;

/**
 * 防抖动Click监听
 */
public abstract class SafeClickListener implements View.OnClickListener {
    protected abstract void handleClick(View v);

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            handleClick(v);
        }
    }
}
