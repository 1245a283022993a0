/*
 * Serializable pair of image dimensions, width and height, used by several block beans.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class ImageSizeBean extends BaseBean implements Serializable {
	private static final long		serialVersionUID	= 450101242018744255L;

	/**
	 * Both are strings, so null or non-numeric text is never rejected here.
	 */
	private String Width;
	private String Height;
	public String getHeight() {
		return Height;
	}
	public String getWidth() {
		return Width;
	}
	public void setHeight(String height) {
		Height = height;
	}
	public void setWidth(String width) {
		Width = width;
	}
	
}
