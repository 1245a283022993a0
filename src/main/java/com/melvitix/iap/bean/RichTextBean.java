/*
 * Describes a rich-text block: title, a background and a background image URL, type, a content
 * list and its key, an interface with its login requirement, parameters and a transaction address,
 * plus styled elements and an image size. Each StyleList entry is a SubRichTextBean, which in turn
 * carries a RichTextTextProperty, so the three classes nest as block, element and text style.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.util.ArrayList;

public class RichTextBean extends BaseBean {
	private String Title;
	private String Background;
	private String BgImageUrl;
	private String Type;
	/**
	 * ContentList, Params and the flag below are single strings that this class never splits or
	 * parses.
	 */
	private String	ContentList;
	private String	ContentListKey;
	private String	Interface;
	private String InterfaceNeedLogin;           // 交易是否需要登录
	private String	Params;
	private String	TransAddress;
	private ArrayList<SubRichTextBean> StyleList;
	private ImageSizeBean ImageSize;

	public String getBackground() {
		return Background;
	}
	public String getBgImageUrl() {
		return BgImageUrl;
	}
	public String getContentList() {
		return ContentList;
	}
	public String getContentListKey() {
		return ContentListKey;
	}
	public ImageSizeBean getImageSize() {
		return ImageSize;
	}
	public String getInterface() {
		return Interface;
	}
	public String getInterfaceNeedLogin() {
		return InterfaceNeedLogin;
	}
	public String getParams() {

		return Params;
	}
	/**
	 * Returns the stored list itself, so a caller that modifies it changes this bean's contents.
	 */
	public ArrayList<SubRichTextBean> getStyleList() {
		return StyleList;
	}
	public String getTitle() {
		return Title;
	}
	public String getTransAddress() {
		return TransAddress;
	}
	public String getType() {
		return Type;
	}
	public void setBackground(String background) {
		Background = background;
	}
	public void setBgImageUrl(String bgImageUrl) {
		BgImageUrl = bgImageUrl;
	}
	public void setContentList(String contentList) {
		ContentList = contentList;
	}
	public void setContentListKey(String contentListKey) {
		ContentListKey = contentListKey;
	}
	public void setImageSize(ImageSizeBean imageSize) {
		ImageSize = imageSize;
	}
	/**
	 * The parameter is not called interface because that word is reserved in Java.
	 */
	public void setInterface(String interfaceStr) {
		Interface = interfaceStr;
	}
	public void setInterfaceNeedLogin(String interfaceNeedLogin) {
		InterfaceNeedLogin = interfaceNeedLogin;
	}
	public void setParams(String params) {
		Params = params;
	}
	public void setStyleList(ArrayList<SubRichTextBean> styleList) {
		StyleList = styleList;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setTransAddress(String transAddress) {
		TransAddress = transAddress;
	}
	public void setType(String type) {
		Type = type;
	}

}
