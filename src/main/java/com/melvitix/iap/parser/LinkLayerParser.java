/*
 * Turns a "LeftIcon" node into one LeftIconBean with image URL, publish date, subtitle, title and
 * type. It then passes the bean and the node to NewsParser.fillUrls.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.LeftIconBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

/**
 * 左图右文链接(Type "LeftIcon")
 */
public class LinkLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("LeftIcon".equals(contentType)) {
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
		LeftIconBean leftIconBean = new LeftIconBean();
		// A URL lacking "://" is joined to baseInfo's base URL, so baseInfo must be non-null for
		// such input.
		if (json.optString("ImageUrl").contains("://")) {
			leftIconBean.setImageUrl(json.optString("ImageUrl"));
		} else {
			leftIconBean.setImageUrl(baseInfo.getBaseUrl() + json.optString("ImageUrl"));
		}
		// Missing text fields come through optString as empty strings.
		leftIconBean.setPublishDate(json.optString("PublishDate"));
		leftIconBean.setSubTitle(json.optString("SubTitle"));
		leftIconBean.setTitle(json.optString("Title"));
		leftIconBean.setType(json.optString("Type"));
		NewsParser.fillUrls(leftIconBean, json, baseInfo);
		return leftIconBean;
	}
}
