package com.melvitix.iap.util;

import android.content.Context;

/**
 * 此类提供了用于显示提示信息的方法。<br>
 * 
 */
public class MessageHelper {
	/**
	 * 显示提示信息
	 * @param context 当前窗口
	 * @param msg 要显示的信息
	 */
	public static void showMessage(Context context, String msg) {
		DebugLog.logForContext(context, msg);
	}
}
