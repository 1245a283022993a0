/*
 * Serializable holder of the four link fields shared by the model beans. NewsParser.fillUrls fills
 * them for menu buttons and items, copying Url as given and resolving the other three against a
 * page BaseUrl.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{
	private static final long serialVersionUID = -1215550140170312347L;
	private String Url;
	private String FeedUrl; // 页面跳转
	private String AppUrl; // APP链接跳转
	private String ExtUrl; // 外部链接跳转
	public String getAppUrl() {
		return AppUrl;
	}
	public String getExtUrl() {
		return ExtUrl;
	}
	public String getFeedUrl() {
		return FeedUrl;
	}
	public String getUrl() {
		return Url;
	}
	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}
	public void setExtUrl(String extUrl) {
		ExtUrl = extUrl;
	}
	public void setFeedUrl(String feedUrl) {
		FeedUrl = feedUrl;
	}
	public void setUrl(String url) {
		Url = url;
	}
}
