/*
 * Serializable entry of a MoreIconBean list, holding title, image URL and publish date as strings.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class MoreIconSubBean extends BaseBean implements Serializable {
	/**
	 * The fixed id keeps serialized entries compatible.
	 */
	private static final long	serialVersionUID	= 2682058075413436622L;
	
	private String Title;
	private String ImageUrl;
	/**
	 * The publish date is raw text, and no format is enforced or parsed.
	 */
	private String PublishDate;
	public String getImageUrl() {
		return ImageUrl;
	}
	public String getPublishDate() {
		return PublishDate;
	}
	public String getTitle() {
		return Title;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}
	public void setTitle(String title) {
		Title = title;
	}
}
