/*
 * Shows a two-button alert built from the entity's params as text and reports the user's choice to
 * the page as "sure" or "cancle".
 */
package com.melvitix.framework.plugins;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;

/**
 * 对话框类
 */

public class CPDialog extends CSIIPlugin {

    public static final String SURE = "sure";
    /**
     * The value sent for the cancel button; pages compare against this exact spelling.
     */
    public static final String CANCEL = "cancle";

    public void showHintDialog(PluginEntity entity) {
        // 获取参数
        AlertView alertView = new AlertView.Builder().b(entity.getParams().toString())
                .c("稍后认证")
                .a(new String[]{"立即认证"})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // 取消按钮返回 -1
                        if (position == -1) {
                            // AlertView reports the cancel button as position -1; any other
                            // position counts as confirmation.
                            entity.getCallback().callback(CANCEL);
                        } else {
                            entity.getCallback().callback(SURE);
                        }
                    }
                })
                .setStyle(AlertView.Style.Alert)
                .setContext(entity.getActivity())
                .build();
        alertView.show();
    }
}
