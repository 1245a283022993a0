/*
 * Maps a "NowordsMenu" node to a NowordsMenuBean holding its title, Columns and Row as strings
 * plus an optional image size. Each object entry of List becomes a NowordsMenuSubBean. The header
 * and each entry go through NewsParser.fillUrls, each with its own node.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.bean.NowordsMenuBean;
import com.melvitix.iap.bean.NowordsMenuSubBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 无文字图片菜单(Type "NowordsMenu"), Columns 列
 */
public class FooterLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("NowordsMenu".equals(contentType)) {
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
		NowordsMenuBean nowordsMenu = new NowordsMenuBean();
		nowordsMenu.setType(json.optString("Type"));
		nowordsMenu.setTitle(json.optString("Title"));
		// Columns and Row stay strings; no number parsing or range check happens here.
		nowordsMenu.setColumns(json.optString("Columns"));
		nowordsMenu.setRow(json.optString("Row"));
		JSONObject size = json.optJSONObject("ImageSize");
		if (size != null) {
			ImageSizeBean imageSize = new ImageSizeBean();
			imageSize.setWidth(size.optString("Width"));
			imageSize.setHeight(size.optString("Height"));
			nowordsMenu.setImageSize(imageSize);
		}
		NewsParser.fillUrls(nowordsMenu, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<NowordsMenuSubBean> list = new ArrayList<NowordsMenuSubBean>();
			// Items that are not JSON objects are dropped, so the list may be shorter than the
			// array.
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				if (sub != null) {
					NowordsMenuSubBean subBean = new NowordsMenuSubBean();
					subBean.setTitle(sub.optString("Title"));
					// Relative entry image URLs get baseInfo's base URL in front, so baseInfo must
					// be non-null whenever an entry lacks "://".
					if (sub.optString("ImageUrl").contains("://")) {
						subBean.setImageUrl(sub.optString("ImageUrl"));
					} else {
						subBean.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					subBean.setType(sub.optString("Type"));
					subBean.setCreated(sub.optString("Created"));
					subBean.setUpdated(sub.optString("Updated"));
					NewsParser.fillUrls(subBean, sub, baseInfo);
					list.add(subBean);
				}
			}
			// setList runs only when List is an array; a missing List leaves the bean's list unset
			// rather than empty.
			nowordsMenu.setList(list);
		}
		return nowordsMenu;
	}
}
