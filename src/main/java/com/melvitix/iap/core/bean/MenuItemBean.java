/*
 * One entry of a button's menu: its title and image link, with the links it opens kept in the
 * BaseBean fields.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;

public class MenuItemBean extends BaseBean implements Serializable  {

	private static final long serialVersionUID = 807093486046052982L;
	private String Title;
	private String imageUrl;
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
