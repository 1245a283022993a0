/*
 * Serializable hot-product block extending BaseBean. It holds a type, a main image URL with its
 * ImageSizeBean, and a list of HotProductSubBean entries.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class HotProductBean extends BaseBean implements Serializable {
	private static final long		serialVersionUID	= 6752606817005329894L;
	
	private String Type;
	private String ImageUrl;
	private ImageSizeBean ImageSize;
	/**
	 * ArrayList is Serializable, so the list and its Serializable entries travel with the bean.
	 */
	private ArrayList<HotProductSubBean> List;
	
	public ImageSizeBean getImageSize() {
		return ImageSize;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public ArrayList<HotProductSubBean> getList() {
		return List;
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
	public void setList(ArrayList<HotProductSubBean> list) {
		List = list;
	}
	public void setType(String type) {
		Type = type;
	}
}
