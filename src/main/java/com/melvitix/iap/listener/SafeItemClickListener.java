/*
 * Item-click counterpart of SafeClickListener: onItemClick passes parent, view, position and id
 * unchanged to handleItemClick, and does so only when CommonUtils.isFastDoubleClick() returns
 * false.
 */
package com.melvitix.iap.listener;

import android.view.View;
import android.widget.AdapterView;

import com.melvitix.iap.util.CommonUtils;

/**
 * 防抖动ItemClick监听
 */

public abstract class SafeItemClickListener implements AdapterView.OnItemClickListener {
    protected abstract void handleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!CommonUtils.isFastDoubleClick()) {
            handleItemClick(parent, v, position, id);
        }
    }
}
