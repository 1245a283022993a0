/*
 * Serializable cell of a DividePartBean, holding a title and an image URL.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class DividePartSubBean extends BaseBean implements Serializable {
	/**
	 * The fixed serialVersionUID keeps previously serialized cells readable after compatible field
	 * changes.
	 */
	private static final long		serialVersionUID	= 2654120587560244483L;
	
	private String Title;
	private String ImageUrl;
	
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
