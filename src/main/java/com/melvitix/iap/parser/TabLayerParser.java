/*
 * Parses a "MenuIcon" node into a MenuIconBean with one MenuIconSubBean per object entry of List.
 * Each entry keeps its ActionName and an image URL made absolute with the base URL when needed.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.MenuIconBean;
import com.melvitix.iap.bean.MenuIconSubBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图标菜单宫格(Type "MenuIcon")
 */
public class TabLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("MenuIcon".equals(contentType)) {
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
		MenuIconBean menuIcon = new MenuIconBean();
		// The header reads only its type before NewsParser.fillUrls is called.
		menuIcon.setType(json.optString("Type"));
		NewsParser.fillUrls(menuIcon, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<MenuIconSubBean> list = new ArrayList<MenuIconSubBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				if (sub != null) {
					MenuIconSubBean subBean = new MenuIconSubBean();
					// ActionName is stored as given and is not resolved here.
					subBean.setActionName(sub.optString("ActionName"));
					// A relative icon URL becomes the base URL plus the value, so baseInfo must
					// then be non-null.
					if (sub.optString("ImageUrl").contains("://")) {
						subBean.setImageUrl(sub.optString("ImageUrl"));
					} else {
						subBean.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					NewsParser.fillUrls(subBean, sub, baseInfo);
					list.add(subBean);
				}
			}
			// Skipped when List is absent.
			menuIcon.setList(list);
		}
		return menuIcon;
	}
}
