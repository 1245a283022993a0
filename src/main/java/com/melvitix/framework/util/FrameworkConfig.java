package com.melvitix.framework.util;

/**
 * 框架配置
 */
public class FrameworkConfig {
	/**
	 * 网关地址
	 */
	public static String serverUrl = "";
}
