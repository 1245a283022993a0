/*
 * Serializable section extending BaseBean. It holds a type, a title and a list of MoreIconSubBean
 * entries.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreIconBean extends BaseBean implements Serializable {
	
	private static final long	serialVersionUID	= -8686250442258360425L;
	private String Type;
	private String Title;
	/**
	 * getList returns this same list object, so edits made through it change the bean.
	 */
	private ArrayList<MoreIconSubBean> List;
	public ArrayList<MoreIconSubBean> getList() {
		return List;
	}
	public String getTitle() {
		return Title;
	}
	public String getType() {
		return Type;
	}
	public void setList(ArrayList<MoreIconSubBean> list) {
		List = list;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setType(String type) {
		Type = type;
	}
}
