/*
 * Serializable news section extending BaseBean. It holds a type, title, background, point image
 * URL and a list of NewsSubBean items.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the computed id shifts whenever fields change.
 */
public class NewsBean extends BaseBean implements Serializable {
	
	private String Type;
	private String PointImageUrl;
	private String Background;
	/**
	 * The list is stored and returned as the same reference.
	 */
	private ArrayList<NewsSubBean> List;
	
	private String Title;
	public String getBackground() {
		return Background;
	}
	public ArrayList<NewsSubBean> getList() {
		return List;
	}
	public String getPointImageUrl() {
		return PointImageUrl;
	}
	public String getTitle() {
		return Title;
	}
	public String getType() {
		return Type;
	}
	
	public void setBackground(String background) {
		Background = background;
	}
	public void setList(ArrayList<NewsSubBean> list) {
		List = list;
	}
	public void setPointImageUrl(String pointImageUrl) {
		PointImageUrl = pointImageUrl;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public void setType(String type) {
		Type = type;
	}
}
