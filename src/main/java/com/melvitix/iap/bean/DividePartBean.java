/*
 * Serializable divided-layout section extending BaseBean. It holds a type, row and column values,
 * a background, and a list of DividePartSubBean cells.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class DividePartBean extends BaseBean implements Serializable {
	private static final long		serialVersionUID	= -2131196281939051612L;
	
	private String Type;
	/**
	 * Row and Columns are strings, so any numeric grid size is parsed by the caller. Nothing here
	 * checks the list length against them.
	 */
	private String Row;
	private String Columns;
	private String Background;
	private ArrayList<DividePartSubBean> List;
	
	public String getBackground() {
		return Background;
	}
	public String getColumns() {
		return Columns;
	}
	public ArrayList<DividePartSubBean> getList() {
		return List;
	}
	public String getRow() {
		return Row;
	}
	public String getType() {
		return Type;
	}
	public void setBackground(String background) {
		Background = background;
	}
	public void setColumns(String columns) {
		Columns = columns;
	}
	public void setList(ArrayList<DividePartSubBean> list) {
		List = list;
	}
	public void setRow(String row) {
		Row = row;
	}
	public void setType(String type) {
		Type = type;
	}
}
