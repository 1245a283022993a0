/*
 * Serializable hot-product entry holding two strings, imageMap and mapType. Neither value is
 * interpreted here.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class HotProductSubBean extends BaseBean implements Serializable {
	/**
	 * The fixed id keeps stored instances compatible across compatible field edits.
	 */
	private static final long	serialVersionUID	= -1591409639055704540L;
	
	private String imageMap;
	private String mapType;
	public String getImageMap() {
		return imageMap;
	}
	public String getMapType() {
		return mapType;
	}
	public void setImageMap(String imageMap) {
		this.imageMap = imageMap;
	}
	public void setMapType(String mapType) {
		this.mapType = mapType;
	}
}
