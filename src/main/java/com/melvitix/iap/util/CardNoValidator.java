/*
 * Format checks for user input. Each one is a full-string regex match through matches(), which
 * returns false for null.
 */
package com.melvitix.iap.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验：证件号、验证码、卡号、手机号、数字、颜色值
 */
public class CardNoValidator {

	/**
	 * The 18-character form is 17 digits followed by a digit, X or x. For example, 17 digits plus
	 * 'x' passes, while 16 digits fails.
	 */
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");
	private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{6}$");
	private static final Pattern CARD_NUMBER = Pattern.compile("^\\d{16,19}$");
	/**
	 * Needs at least one digit, so an empty string fails. Shared by hasValidChars and isNumeric.
	 */
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * Six or eight hex digits after '#'. The three-digit shorthand such as #FFF is rejected.
	 */
	private static final Pattern COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

	private static boolean matches(Pattern pattern, String s) {
		return s != null && pattern.matcher(s).matches();
	}

	/** 身份证号：15位数字，或17位数字加校验位（数字或X） */
	public static boolean isIdCardValid(String s) {
		return matches(ID_CARD, s);
	}

	/** 短信验证码：6位数字 */
	public static boolean isVerifyCodeValid(String s) {
		return matches(VERIFY_CODE, s);
	}

	/** 银行卡号：16到19位数字 */
	public static boolean isCardNumberValid(String s) {
		return matches(CARD_NUMBER, s);
	}

	/** 卡号只含数字 */
	public static boolean hasValidChars(String s) {
		return matches(DIGITS, s);
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNumber(String s) {
		return matches(MOBILE, s);
	}

	/** 非负整数 */
	public static boolean isNumeric(String s) {
		return matches(DIGITS, s);
	}

	/** 颜色值 #RRGGBB 或 #AARRGGBB */
	public static boolean isColorValue(String s) {
		return matches(COLOR, s);
	}
}
