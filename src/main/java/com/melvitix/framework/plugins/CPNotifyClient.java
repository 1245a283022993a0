/*
 * Lets page script ask the client to refresh its cached session: a local broadcast is sent with
 * the action package name plus ":android.intent.action.login", the same action CPUpdateMobile
 * sends. No callback is made, and a missing entity or activity does nothing.
 */
package com.melvitix.framework.plugins;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;

/**
 * 提供JS方法调用客户端执行某些动作
 */
public class CPNotifyClient extends CSIIPlugin {

    /**
     * 更新客户端缓存session信息
     */
    public void notifyClientRefresh(PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(entity.getActivity().getPackageName() + ":android.intent.action.login");
        LocalBroadcastManager.getInstance(entity.getActivity()).sendBroadcast(intent);

    }
}
