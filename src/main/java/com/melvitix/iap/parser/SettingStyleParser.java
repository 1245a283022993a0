/*
 * Turns a JSON item whose Type is "SettingStyle" into a SettingStyleBean, reading each field with
 * optString so a missing key becomes "". A null input gives null.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.SettingStyleBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

public class SettingStyleParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("SettingStyle".equals(contentType)) {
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
		SettingStyleBean settingStyle = new SettingStyleBean();
		// An image URL containing "://" is kept as it is. Otherwise it is joined to the base URL
		// with no separator added.
		if (json.optString("ImageUrl").contains("://")) {
			settingStyle.setImageUrl((json.optString("ImageUrl")));
		} else {
			settingStyle.setImageUrl((baseInfo.getBaseUrl() + json
					.optString("ImageUrl")));
		}
		settingStyle.setTitle((json.optString("Title")));
		settingStyle.setType((json.optString("Type")));
		settingStyle.setSubTitle((json.optString("SubTitle")));

		// Link fields are filled by the same shared helper the other parsers use.
		NewsParser.fillUrls(settingStyle, json, baseInfo);

		return settingStyle;
	}

}
