/*
 * Serializable menu section extending BaseBean. It holds a type, title, background, point image
 * URL, a show-icon value, a group number and a list of SubListMenu entries. The show-icon value
 * and group number are strings, so any boolean or numeric reading is left to the caller.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and changing
 * fields changes it.
 */
public class ListMenu extends BaseBean implements Serializable {
	private String Type;
	private String IsShowIcon;
	private String GroupNum;
	private String PointImageUrl;
	private String Background;
	private String Title;
	/**
	 * Serializing a ListMenu with a non-empty list succeeds only if each SubListMenu element is
	 * itself serializable.
	 */
	private ArrayList<SubListMenu> List;
	public String getBackground() {
		return Background;
	}
	public String getGroupNum() {
		return GroupNum;
	}
	public String getIsShowIcon() {
		return IsShowIcon;
	}
	public ArrayList<SubListMenu> getList() {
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
	public void setGroupNum(String groupNum) {
		GroupNum = groupNum;
	}
	public void setIsShowIcon(String isShowIcon) {
		IsShowIcon = isShowIcon;
	}
	public void setList(ArrayList<SubListMenu> list) {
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
