/*
 * Writes a boolean setting into the private "CpPreferences" shared-preferences file, using the
 * Context held by CpApplicationController, and saves it in the background with apply().
 */
package com.melvitix.iap.unionpay.cpclient;

import android.content.Context;

/**
 * 云闪付(HCE)模块的本地设置，保存在控制器 Context 的 "CpPreferences" 文件中。
 */
public class CpPreferences {

	private static final String PREFS_NAME = "CpPreferences";

	public static void putBoolean(String key, boolean value) {
		CpApplicationController.getInstance().getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(key, value).apply();
	}
}
