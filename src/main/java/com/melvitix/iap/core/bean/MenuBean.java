/*
 * Button model with its own image, title and optional item list, in addition to the BaseBean
 * links.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = -7765993414431182253L;
	private String imageUrl;
	private String title;
	private ArrayList<MenuItemBean> items;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setItems(ArrayList<MenuItemBean> items) {
		this.items = items;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public ArrayList<MenuItemBean> getItems() {
		return items;
	}
	/**
	 * Null means the response had no Title key; an empty string still counts as a title.
	 */
	public boolean hasTitle() {
		return title != null;
	}
	/**
	 * False for both a null and an empty list, so a List array with no usable entries reads the
	 * same as having no List.
	 */
	public boolean hasItems() {
		return this.items != null && items.size() != 0;
	}

}
