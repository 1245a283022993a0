/*
 * Exposes the MenuBean items and image URL under submenu and icon names for the left title-bar
 * button.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 信息流标题栏左侧按钮（LeftButton），List 为其下拉菜单
 */
public class LeftMenuBean extends MenuBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean hasSubMenu() {
		return hasItems();
	}

	public ArrayList<MenuItemBean> getSubMenuItems() {
		return getItems();
	}

	public String getIconUrl() {
		return getImageUrl();
	}
}
