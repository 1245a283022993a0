/*
 * Opens UpdatePhoneActivity from the calling page's activity to start the phone-number change
 * steps. No callback is sent, and a missing entity or activity does nothing.
 */
package com.melvitix.framework.plugins;

import android.content.Intent;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.ui.updatephone.UpdatePhoneActivity;

/**
 * 更新手机号具体流程步骤界面
 */

public class CPUpdatePhone extends CSIIPlugin {

    public void jumpUpdatePhone(PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }

        Intent intent = new Intent(entity.getActivity(), UpdatePhoneActivity.class);
        entity.getActivity().startActivity(intent);

    }
}
