/*
 * Base64-encodes bytes on one line with no wraps; null input gives an empty string.
 */
package com.melvitix.framework.util;

import android.util.Base64;

/**
 * 字节数组转Base64字符串（不换行）
 */
public class ByteEncoder {
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
