/*
 * Serializable item of an advertisement list, carrying only a title and an image URL.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class AdvertisementSubBean extends BaseBean implements Serializable{
	/**
	 * This is the same value as AdvertisementBean's id. The ids are checked per class, so the
	 * reuse causes no clash.
	 */
	private static final long		serialVersionUID	= 6071869892362849605L;
	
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
