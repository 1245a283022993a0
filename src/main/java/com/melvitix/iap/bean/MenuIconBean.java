/*
 * Serializable icon-menu section extending BaseBean. It holds a type string and a list of
 * MenuIconSubBean items.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuIconBean extends BaseBean implements Serializable {
	private static final long		serialVersionUID	= 6779548820997961372L;
	private String Type;
	/**
	 * getList returns null until setList has been called.
	 */
	private ArrayList<MenuIconSubBean> List;
	public ArrayList<MenuIconSubBean> getList() {
		return List;
	}
	public String getType() {
		return Type;
	}
	public void setList(ArrayList<MenuIconSubBean> list) {
		List = list;
	}
	public void setType(String type) {
		Type = type;
	}
}
