/*
 * Serializable separator block extending BaseBean. It combines a type, background, title and
 * subtitle with an image given by URL and an ImageSizeBean. All scalar values are plain strings
 * with no parsing or checks.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class HomeSeparatorBean extends BaseBean implements Serializable {
	private static final long		serialVersionUID	= 867881165042083960L;
	
	private String Type;
	/**
	 * ImageSizeBean is itself Serializable, so a set size serializes together with this bean. The
	 * size stays null until setImageSize is called.
	 */
	private ImageSizeBean ImageSize;
	private String ImageUrl;
	private String Background;
	private String Title;
	private String SubTitle;
	
	public String getBackground() {
		return Background;
	}
	public ImageSizeBean getImageSize() {
		return ImageSize;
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
	public void setBackground(String background) {
		Background = background;
	}
	public void setImageSize(ImageSizeBean imageSize) {
		ImageSize = imageSize;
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
