package com.melvitix.iap.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GestureSettingHelper {

	public static String prefsName = "InfoFlow";

	/**
	 * @描述：获取缓存中给定key所对应的值
	 * @param context
	 *            上下文
	 * @param key
	 *            属性关键字
	 * @return 属性值
	 */
	public static String getPreference(Context context, String key) {
		return getPreferenceOrDefault(context, key, null);
	}

	/**
	 * @描述：设置缓存中给定key所对应的值
	 * @param c
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putPreference(Context c, String key, String value) {
		SharedPreferences.Editor e = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
				.edit();
		e.putString(key, value);
		return e.commit();
	}

	/**
	 * @描述：获取缓存中给定key所对应的值，当此key不存在时 返回def
	 * @param context
	 * @param key
	 * @param def
	 * @return
	 */
	public static String getPreferenceOrDefault(Context context, String key,
			String def) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return sp.getString(key, def);

	}

	/**
	 * 同putPreference
	 */
	public static boolean putString(Context c, String key, String value) {
		return putPreference(c, key, value);
	}

	/**
	 * 同getPreferenceOrDefault
	 */
	public static String getString(Context context, String key, String def) {
		return getPreferenceOrDefault(context, key, def);
	}
}
