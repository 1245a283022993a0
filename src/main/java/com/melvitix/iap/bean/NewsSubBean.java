/*
 * Serializable news item extending BaseBean, holding an image URL and a title.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

/**
 * Relies on a runtime-computed serialVersionUID.
 */
public class NewsSubBean extends BaseBean implements Serializable {
	private String ImageUrl;
	private String Title;
	public String getImageUrl() {
		return ImageUrl;
	}
	public String getTitle() {
		return Title;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public void setTitle(String title) {
		Title = title;
	}
}
