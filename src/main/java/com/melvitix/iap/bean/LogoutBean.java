/*
 * Serializable logout block extending BaseBean. It holds a type, background, image URL and
 * ImageSizeBean, each with a plain getter and setter.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure.
 */
public class LogoutBean extends BaseBean implements Serializable {
	private String Type;
	private String Background;
	private String ImageUrl;
	private ImageSizeBean ImageSize;
	public String getBackground() {
		return Background;
	}
	public ImageSizeBean getImageSize() {
		return ImageSize;
	}
	public String getImageUrl() {
		return ImageUrl;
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
	public void setType(String type) {
		Type = type;
	}
	
}
