/*
 * Turns a JSON node whose Type is "Logout" into a LogoutBean with type, background, image URL and
 * optional image size. It then hands the bean, the node and baseInfo to NewsParser.fillUrls.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.bean.LogoutBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

/**
 * 退出登录按钮(Type "Logout")
 */
public class ButtonLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		// obj must be non-null; a missing Type reads as an empty string and so does not match.
		String contentType = obj.optString("Type");
		if ("Logout".equals(contentType)) {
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
		LogoutBean logoutBean = new LogoutBean();
		logoutBean.setType(json.optString("Type"));
		logoutBean.setBackground(json.optString("Background"));
		// A value containing "://" is taken as absolute. Anything else, including a missing value,
		// is prefixed with baseInfo's base URL, so "img/a.png" becomes the base URL followed by
		// "img/a.png".
		if (json.optString("ImageUrl").contains("://")) {
			logoutBean.setImageUrl(json.optString("ImageUrl"));
		} else {
			logoutBean.setImageUrl(baseInfo.getBaseUrl() + json.optString("ImageUrl"));
		}
		JSONObject size = json.optJSONObject("ImageSize");
		if (size != null) {
			ImageSizeBean imageSize = new ImageSizeBean();
			imageSize.setWidth(size.optString("Width"));
			imageSize.setHeight(size.optString("Height"));
			logoutBean.setImageSize(imageSize);
		}
		NewsParser.fillUrls(logoutBean, json, baseInfo);
		return logoutBean;
	}
}
