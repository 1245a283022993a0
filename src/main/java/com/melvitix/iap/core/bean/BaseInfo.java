/*
 * Carries a feed page's BaseUrl to fillUrls and to the content parsers, which resolve relative
 * links with it.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;

/**
 * 信息流报文基本信息
 */
public class BaseInfo implements Serializable {
	private String baseUrl;

	/**
	 * 返回信息流baseUrl
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * 设置信息流baseUrl
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
