/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes, treating null as an empty string.
 */
package com.melvitix.framework.util;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class StringUtils {
	/**
	 * 字符串的MD5摘要（32位小写16进制）
	 */
	public static String digest(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xFF);
				// toHexString drops leading zeros, so byte 0x0A yields "a" and needs the "0" pad
				// to keep two digits.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 on every platform, so this only rethrows an unexpected
			// checked exception unchecked.
			throw new IllegalStateException(e);
		}
	}
}
