/*
 * Lets plugins show or hide the host's mask dialog and start pages whose result comes back through
 * CallBackIntent.
 */
package com.melvitix.framework.intf;

import android.content.Intent;

import com.melvitix.framework.callback.CallBackIntent;

/**
 * 插件与宿主Activity的交互接口
 */
public interface ActivityInterface {
	void hideMaskDialog();

	void showMaskDialog();

	void setActivityResultCallback(Intent data);

	void startActivityForResult(Intent intent, CallBackIntent callback);
}
