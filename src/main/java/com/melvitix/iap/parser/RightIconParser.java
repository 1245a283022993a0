/*
 * Turns a JSON item whose Type is "RightIcon" into a RightIconBean. Every field is read with
 * optString, so a missing key becomes "". The image URL is kept when it contains "://" and is
 * otherwise prefixed with the base URL. Link fields are then filled by NewsParser.fillUrls.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.RightIconBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

public class RightIconParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("RightIcon".equals(contentType)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object parse(JSONObject json, BaseInfo baseInfo) {
		RightIconBean rightIconBean = new RightIconBean();
		// A missing ImageUrl reads as "", so the stored URL becomes the base URL alone.
		if (json.optString("ImageUrl").contains("://")) {
			rightIconBean.setImageUrl(json.optString("ImageUrl"));
		} else {
			rightIconBean.setImageUrl(baseInfo.getBaseUrl() + json.optString("ImageUrl"));
		}
		rightIconBean.setPublishDate((json.optString("PublishDate")));
		rightIconBean.setSubTitle((json.optString("SubTitle")));
		rightIconBean.setTitle((json.optString("Title")));
		rightIconBean.setType((json.optString("Type")));
		NewsParser.fillUrls(rightIconBean, json, baseInfo);
		return rightIconBean;
	}
}
