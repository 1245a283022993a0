/*
 * Two static helpers: one posts a short Toast to the main thread, the other formats bytes as
 * upper-case hexadecimal text.
 */
package com.melvitix.iap.unionpay.cpclient;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 云闪付(HCE)模块的小工具：在主线程弹出提示，字节数组转十六进制字符串。
 */
public class CpUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 用控制器保存的 Context 在主线程弹出短提示（SDK 回调可能在任意线程） */
	public static void showToast(final String msg) {
		final android.content.Context context = CpApplicationController.getInstance().getContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 字节数组转十六进制字符串（大写）；withSpace 为 true 时每个字节之间以空格分隔。data 为 null 时返回空串。
	 */
	public static String bytesToHex(byte[] data, boolean withSpace) {
		if (data == null) {
			return "";
		}
		// Three characters per byte leaves room for the two digits plus a separator.
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (withSpace && i > 0) {
				sb.append(' ');
			}
			// Writes the high nibble, then the low nibble. The & 0x0F drops the sign bits left by
			// the shift, so byte -1 (0xFF) gives "FF" and 0x0A gives "0A".
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}
}
