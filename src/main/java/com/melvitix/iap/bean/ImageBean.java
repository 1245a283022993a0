/*
 * Serializable single-image block extending BaseBean. It holds a type string, an image URL and the
 * ImageSizeBean dimensions.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class ImageBean extends BaseBean implements Serializable {
	private static final long		serialVersionUID	= 5581946939858452959L;
	
	private String Type;
	private String ImageUrl;
	/**
	 * The dimensions arrive as strings, so any sizing math needs parsing by the caller.
	 */
	private ImageSizeBean ImageSize;
	public ImageSizeBean getImageSize() {
		return ImageSize;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public String getType() {
		return Type;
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
