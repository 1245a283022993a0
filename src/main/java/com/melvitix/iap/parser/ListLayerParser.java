/*
 * Builds a ListMenu from a "ListMenu" node, reading IsShowIcon, GroupNum, Background, Title and a
 * point image URL. Each object in List becomes a SubListMenu with title, image URL, type, Created,
 * Updated and IsLogin. The header and each item go through NewsParser.fillUrls.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.ListMenu;
import com.melvitix.iap.bean.SubListMenu;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表菜单(Type "ListMenu")
 */
public class ListLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("ListMenu".equals(contentType)) {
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
		ListMenu listMenu = new ListMenu();
		listMenu.setType(json.optString("Type"));
		// IsShowIcon and GroupNum stay as strings; nothing here turns them into a flag or a
		// number.
		listMenu.setIsShowIcon(json.optString("IsShowIcon"));
		listMenu.setGroupNum(json.optString("GroupNum"));
		listMenu.setBackground(json.optString("Background"));
		listMenu.setTitle(json.optString("Title"));
		// PointImageUrl follows the same rule as ImageUrl: it is kept when it contains "://" and
		// is otherwise prefixed with the base URL.
		if (json.optString("PointImageUrl").contains("://")) {
			listMenu.setPointImageUrl(json.optString("PointImageUrl"));
		} else {
			listMenu.setPointImageUrl(baseInfo.getBaseUrl() + json.optString("PointImageUrl"));
		}
		NewsParser.fillUrls(listMenu, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<SubListMenu> list = new ArrayList<SubListMenu>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				// Entries that are not objects are skipped rather than stored as null.
				if (sub != null) {
					SubListMenu subMenu = new SubListMenu();
					subMenu.setTitle(sub.optString("Title"));
					if (sub.optString("ImageUrl").contains("://")) {
						subMenu.setImageUrl(sub.optString("ImageUrl"));
					} else {
						subMenu.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					subMenu.setType(sub.optString("Type"));
					subMenu.setCreated(sub.optString("Created"));
					subMenu.setUpdated(sub.optString("Updated"));
					// IsLogin is copied per item as raw text.
					subMenu.setIsLogin(sub.optString("IsLogin"));
					NewsParser.fillUrls(subMenu, sub, baseInfo);
					list.add(subMenu);
				}
			}
			listMenu.setList(list);
		}
		return listMenu;
	}
}
