/*
 * Adapts the pager's OnAdClickListener so that subclasses implement only handleAdvertisementClick.
 * A tap reaches that method only when CommonUtils.isFastDoubleClick() returns false; otherwise it
 * is dropped.
 */
package com.melvitix.iap.listener;

import com.melvitix.iap.bean.AdvertisementSubBean;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.view.AdvertisementViewPager;

/**
 * 广告条监听器
 */
public abstract class AdvertisementClickListener implements AdvertisementViewPager.OnAdClickListener {

    protected abstract void handleAdvertisementClick(AdvertisementSubBean joinUrlBean);

    @Override
    public void onClick(AdvertisementSubBean joinUrlBean) {
        if (!CommonUtils.isFastDoubleClick()) {
            handleAdvertisementClick(joinUrlBean);
        }
    }

}
