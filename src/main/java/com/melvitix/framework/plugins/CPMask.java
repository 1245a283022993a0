/*
 * Shows or hides the host activity's mask (progress) dialog for the web page. Both methods first
 * check through PluginChecker that the activity implements ActivityInterface. They then post the
 * dialog change to the UI thread and answer the callback with an empty string. When the check
 * fails, nothing happens and no callback fires.
 */
package com.melvitix.framework.plugins;

import android.app.Activity;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.intf.ActivityInterface;
import com.melvitix.framework.plugin.PluginChecker;

/**
 * 进度条
 */
public class CPMask extends CSIIPlugin {

	private static final String TAG = "CPMask";

	/**
	 * 隐藏进度条
	 */
	public void HideMask(final PluginEntity entity) {
		Logger.log(TAG, "HideMask");
		Activity activity = entity.getActivity();
		boolean isActivityInterface = PluginChecker.checkActivityInterface(TAG, activity);
		if ( isActivityInterface ) {
			final ActivityInterface activityInterface = (ActivityInterface) activity;
			// Dialog changes must run on the UI thread; runOnUiThread runs the task at once on the
			// main thread and posts it otherwise.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activityInterface.hideMaskDialog();
				}
			});
		    // The reply is sent right after posting, so it can reach the page before the dialog is
		    // actually hidden.
		    if (entity.getCallback() != null) {
                entity.getCallback().callback("");
            }
		}
	}

	/**
	 * 显示进度条对话框
	 */
	public void ShowMask(final PluginEntity entity) {
		Logger.log(TAG, "ShowMask");
		Activity activity = entity.getActivity();
		boolean isActivityInterface = PluginChecker.checkActivityInterface(TAG, activity);
		if ( isActivityInterface ) {
			final ActivityInterface activityInterface = (ActivityInterface) activity;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activityInterface.showMaskDialog();
				}
			});
            // As in HideMask, the empty reply only confirms the request was posted, not that the
            // dialog is already visible.
            if (entity.getCallback() != null) {
                entity.getCallback().callback("");
            }
		}
	}
}
