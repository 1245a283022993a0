/*
 * Shows or hides the right-hand title and button in the recharge page's title bar when page script
 * asks.
 */
package com.melvitix.framework.plugins;

import cn.zyt.mobile.R;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.ui.WebActivity;

/**
 * 提供充值页面显示和隐藏右上角按钮
 */
public class CPRechargeNavBtn extends CSIIPlugin {

    /**
     * 显示右上角按钮
     */
    public void showBtn(PluginEntity entity) {
        // The type check only decides whether anything happens. The changes are applied to the
        // static WebActivity.instance, not to the entity's activity, so they reach whichever
        // activity that field refers to.
        if (entity.getActivity() instanceof WebActivity) {
            WebActivity.instance.getTitleBar().showRightTitle();
            // Colour and size are reapplied on every show, so the text keeps common_text_color at
            // size 14 each time.
            WebActivity.instance.getTitleBar().getRightTitleTextView().setTextColor(WebActivity.instance.getResources().getColor(R.color.common_text_color));//设置右边按钮的颜色
            WebActivity.instance.getTitleBar().getRightTitleTextView().setTextSize(14);//设置右边按钮的字体大小
            WebActivity.instance.getTitleBar().showRightButton();
        }
    }

    /**
     * 隐藏右上角按钮
     */
    public void hideBtn(PluginEntity entity) {
        if (entity.getActivity() instanceof WebActivity) {
            WebActivity.instance.getTitleBar().hideRightTitle();
            WebActivity.instance.getTitleBar().hideRightButton();
        }
    }


}
