/*
 * Converts a "MoreIcon" node into a MoreIconBean with a title and a list of MoreIconSubBean
 * entries. Each entry takes a title, a resolved image URL and a publish date, while the header
 * itself reads no image or size.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.MoreIconBean;
import com.melvitix.iap.bean.MoreIconSubBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 带标题的一行图片(Type "MoreIcon")
 */
public class HeaderLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		// Only an exact, case-sensitive "MoreIcon" matches.
		String contentType = obj.optString("Type");
		if ("MoreIcon".equals(contentType)) {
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
		MoreIconBean moreIcon = new MoreIconBean();
		moreIcon.setType(json.optString("Type"));
		moreIcon.setTitle(json.optString("Title"));
		NewsParser.fillUrls(moreIcon, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<MoreIconSubBean> list = new ArrayList<MoreIconSubBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				if (sub != null) {
					MoreIconSubBean subBean = new MoreIconSubBean();
					subBean.setTitle(sub.optString("Title"));
					// An entry URL containing "://" is kept as is; otherwise the base URL is put
					// in front.
					if (sub.optString("ImageUrl").contains("://")) {
						subBean.setImageUrl(sub.optString("ImageUrl"));
					} else {
						subBean.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					// PublishDate is copied as text without parsing.
					subBean.setPublishDate(sub.optString("PublishDate"));
					NewsParser.fillUrls(subBean, sub, baseInfo);
					list.add(subBean);
				}
			}
			// Left unset when List is absent or not an array.
			moreIcon.setList(list);
		}
		return moreIcon;
	}
}
