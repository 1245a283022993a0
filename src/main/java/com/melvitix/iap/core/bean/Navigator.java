/*
 * Result of parsing the guide response: app name, BaseUrl, splash and login background images, and
 * the tab list. Relative image and tab links arrive already prefixed with baseUrl.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 指引报文基本信息
 */
public class Navigator extends BaseBean implements Serializable{
	private static final long serialVersionUID = -6438172756878669074L;
	private String appName;// 应用名称
	/**
	 * Separate from the BaseBean links. parseNavigator sets it first because the other links are
	 * built from it.
	 */
	private String baseUrl;
	private String splashImgUrl;// 启动图URL
	private String loginBgImg;//登录页背景
	private ArrayList<Tabs> tabs;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setLoginBgImg(String loginBgImg){
		this.loginBgImg=loginBgImg;
	}

	public void setTabs(ArrayList<Tabs> tabs){
		this.tabs = tabs;
	}

	public ArrayList<Tabs> getTabs(){
		return tabs;
	}


	public void setSplashImgUrl(String splashImgUrl){
		this.splashImgUrl=splashImgUrl;
	}

	/**
	 * False for a null and an empty tab list alike.
	 */
	public boolean hasTabs(){
		return this.tabs != null && this.tabs.size() != 0;
	}

	public void setAppName(String appName){
		this.appName=appName;
	}

	public void setBaseUrl(String baseUrl){
		this.baseUrl=baseUrl;
	}
}
