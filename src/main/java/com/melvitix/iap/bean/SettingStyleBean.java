/*
 * Serializable style entry with title, subtitle, type and image URL, each a string stored and
 * returned unchanged.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

/**
 * Setting Style Bean
 */
public class SettingStyleBean extends BaseBean implements Serializable {

	/**
	 * A negative value is valid here; when deserializing, only equality with the value recorded in
	 * the stream matters.
	 */
	private static final long	serialVersionUID	= -5796302264844097253L;
	private String				Title;
	private String				SubTitle;
	private String				Type;
	private String				ImageUrl;

	public SettingStyleBean() {
		super();
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getSubTitle() {
		return SubTitle;
	}

	public String getTitle() {
		return Title;
	}

	public String getType() {
		return Type;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setType(String type) {
		Type = type;
	}
}
