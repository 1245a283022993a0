/*
 * When any broadcast arrives, the receiver stores a fixed IAP address under the "IAPUrl" key
 * through GestureSettingHelper. It then relaunches the app's launch activity in a fresh task and
 * kills the current process.
 */
package com.melvitix.iap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.melvitix.iap.util.GestureSettingHelper;

/**
 * 修改IAP地址并重启应用的接收器
 */
public class NotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 修改IAP HTTP地址
		GestureSettingHelper.putString(context, "IAPUrl",
				"http://203.0.113.10:1080/clients/nav");
		// 重启APP
		Intent i = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK
		// discards the existing back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		Process.killProcess(Process.myPid());
	}
}
