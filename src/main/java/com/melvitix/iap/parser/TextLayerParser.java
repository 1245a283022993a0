/*
 * Reads a "News" node into a NewsBean with title, background and point image URL. Each object
 * entry of List becomes a NewsSubBean carrying a title and image URL. The header and each entry
 * are passed to NewsParser.fillUrls with their own node.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.NewsBean;
import com.melvitix.iap.bean.NewsSubBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文字滚动公告(Type "News")
 */
public class TextLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("News".equals(contentType)) {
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
		NewsBean newsBean = new NewsBean();
		newsBean.setType(json.optString("Type"));
		newsBean.setTitle(json.optString("Title"));
		newsBean.setBackground(json.optString("Background"));
		// PointImageUrl is kept as is when it contains "://" and is otherwise prefixed with
		// baseInfo's base URL.
		if (json.optString("PointImageUrl").contains("://")) {
			newsBean.setPointImageUrl(json.optString("PointImageUrl"));
		} else {
			newsBean.setPointImageUrl(baseInfo.getBaseUrl() + json.optString("PointImageUrl"));
		}
		NewsParser.fillUrls(newsBean, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<NewsSubBean> list = new ArrayList<NewsSubBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				// Null or non-object entries are skipped.
				if (sub != null) {
					NewsSubBean subBean = new NewsSubBean();
					subBean.setTitle(sub.optString("Title"));
					// Each entry's ImageUrl follows the same absolute-or-relative rule.
					if (sub.optString("ImageUrl").contains("://")) {
						subBean.setImageUrl(sub.optString("ImageUrl"));
					} else {
						subBean.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					NewsParser.fillUrls(subBean, sub, baseInfo);
					list.add(subBean);
				}
			}
			// The list stays unset when List is missing.
			newsBean.setList(list);
		}
		return newsBean;
	}
}
