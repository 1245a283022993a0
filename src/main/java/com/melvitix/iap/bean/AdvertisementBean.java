/*
 * Serializable advertisement block extending BaseBean. It holds a type string, an ImageSizeBean
 * with width and height, and a list of AdvertisementSubBean entries, each with a title and an
 * image URL.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdvertisementBean extends BaseBean implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized instances readable after compatible field
	 * changes.
	 */
	private static final long		serialVersionUID	= 6071869892362849605L;
	
	private String Type;
	private ImageSizeBean ImageSize;
	private ArrayList<AdvertisementSubBean> List;
	
	public ImageSizeBean getImageSize() {
		return ImageSize;
	}
	public ArrayList<AdvertisementSubBean> getList() {
		return List;
	}
	public String getType() {
		return Type;
	}
	public void setImageSize(ImageSizeBean imageSize) {
		ImageSize = imageSize;
	}
	public void setList(ArrayList<AdvertisementSubBean> list) {
		List = list;
	}
	public void setType(String type) {
		Type = type;
	}
}
