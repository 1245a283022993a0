/*
 * Turns a "DividePart" node into a DividePartBean holding Row, Columns and Background as strings.
 * Its cell list holds one DividePartSubBean per object entry of List, each with a title and a
 * resolved image URL.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.DividePartBean;
import com.melvitix.iap.bean.DividePartSubBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页宫格(Type "DividePart"), 每页 Row 行 Columns 列
 */
public class TableLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("DividePart".equals(contentType)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object parse(JSONObject json, BaseInfo baseInfo) {
		if (json == null) {
			return null;
		}
		DividePartBean dividePart = new DividePartBean();
		dividePart.setType(json.optString("Type"));
		// Row and Columns are raw strings; nothing here checks that they are numbers or that List
		// supplies Row times Columns cells.
		dividePart.setRow(json.optString("Row"));
		dividePart.setColumns(json.optString("Columns"));
		dividePart.setBackground(json.optString("Background"));
		NewsParser.fillUrls(dividePart, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<DividePartSubBean> list = new ArrayList<DividePartSubBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				// Non-object entries are dropped, which shifts later cells forward.
				if (sub != null) {
					DividePartSubBean subBean = new DividePartSubBean();
					subBean.setTitle(sub.optString("Title"));
					// Relative cell images get baseInfo's base URL in front.
					if (sub.optString("ImageUrl").contains("://")) {
						subBean.setImageUrl(sub.optString("ImageUrl"));
					} else {
						subBean.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					NewsParser.fillUrls(subBean, sub, baseInfo);
					list.add(subBean);
				}
			}
			// Only set when List is an array.
			dividePart.setList(list);
		}
		return dividePart;
	}
}
