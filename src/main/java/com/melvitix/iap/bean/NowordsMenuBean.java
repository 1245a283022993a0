/*
 * Holds one menu block and its sub-items; getRow derives the row count from the item count and the
 * Columns string rather than returning stored input.
 */
package com.melvitix.iap.bean;

import android.text.TextUtils;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class NowordsMenuBean extends BaseBean implements Serializable {
	private String Type;
	private String Title;
	private String Columns;
	private String Row;
	private ArrayList<NowordsMenuSubBean> List;
	private ImageSizeBean		  imageSize;

	public String getColumns() {
		return Columns;
	}

	public ImageSizeBean getImageSize() {
		return imageSize;
	}

	public ArrayList<NowordsMenuSubBean> getList() {
		return List;
	}

	public String getRow() {
		// Returns "" without touching Row when there are no items or Columns is null, empty or
		// "0", which also keeps the division below from dividing by zero.
		if (List == null || List.size() == 0 || TextUtils.isEmpty(Columns) || Columns.equals("0")) {
			return "";
		} else {
			// Ceiling division: 7 items with Columns "3" give p 1 and n 2, so Row becomes "3",
			// while 6 items give "2". A non-numeric Columns throws NumberFormatException here.
			int p = List.size() % Integer.valueOf(Columns);
			int n = List.size() / Integer.valueOf(Columns);
			// Overwrites whatever setRow stored, so a value passed to setRow is held but never
			// returned by this getter.
			Row = p == 0 ? "" + n : (n + 1) + "";
			return Row;
		}
	}

	public String getTitle() {
		return Title;
	}

	public String getType() {
		return Type;
	}

	public void setColumns(String columns) {
		Columns = columns;
	}

	public void setImageSize(ImageSizeBean imageSize) {
		this.imageSize = imageSize;
	}

	public void setList(ArrayList<NowordsMenuSubBean> list) {
		List = list;
	}

	public void setRow(String row) {
		Row = row;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setType(String type) {
		Type = type;
	}
}
