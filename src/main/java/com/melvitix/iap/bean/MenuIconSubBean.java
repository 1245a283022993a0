/*
 * Serializable icon entry pairing an action-name string with an image URL. Nothing here resolves
 * or checks the action name.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class MenuIconSubBean extends BaseBean implements Serializable {
	/**
	 * The fixed id keeps stored entries readable after compatible changes.
	 */
	private static final long	serialVersionUID	= -3626801080516879674L;
	
	private String ActionName;
	private String ImageUrl;
	public String getActionName() {
		return ActionName;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setActionName(String actionName) {
		ActionName = actionName;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
}
