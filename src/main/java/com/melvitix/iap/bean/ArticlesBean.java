/*
 * Serializable article section extending BaseBean. It holds a type string and a list of
 * LeftIconBean entries.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the runtime computes one, and any field change alters it.
 */
public class ArticlesBean extends BaseBean implements Serializable {
	
	private String Type;
	private ArrayList<LeftIconBean> List ;
	
	public ArrayList<LeftIconBean> getList() {
		return List;
	}
	public String getType() {
		return Type;
	}
	public void setList(ArrayList<LeftIconBean> list) {
		List = list;
	}
	public void setType(String type) {
		Type = type;
	}
}
