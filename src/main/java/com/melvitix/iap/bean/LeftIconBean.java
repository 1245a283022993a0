/*
 * Serializable list item extending BaseBean and used as the entry type of ArticlesBean. It holds
 * title, subtitle, image URL, publish date and type strings.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class LeftIconBean extends BaseBean implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized items compatible across compatible edits.
	 */
	private static final long	serialVersionUID	= -7309650413583577114L;
	
	private String Title;
	private String SubTitle;
	private String ImageUrl;
	/**
	 * The publish date is raw text, and no date format is enforced or parsed here.
	 */
	private String PublishDate;
	private String Type;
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
