/*
 * Hex-encodes bytes in upper case, two digits per byte; null gives an empty string.
 */
package com.melvitix.framework.util;

/**
 * 签名工具
 */
public class SignUtils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转16进制字符串（大写）
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking drops the sign-extension bits: byte -1 indexes 15 twice and gives "FF".
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}
