/*
 * Serializable item with title, subtitle, image URL, type and publish date, all strings passed
 * through unchanged.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class RightIconBean extends BaseBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable; changing it makes
	 * reading them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4173502639432362370L;
	private String Title;
	private String SubTitle;
	private String ImageUrl;
	private String Type;
	/**
	 * PublishDate is stored as text; no date format is checked or parsed here.
	 */
	private String PublishDate;

	public RightIconBean() {
		super();
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getPublishDate() {
		return PublishDate;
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

	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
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
