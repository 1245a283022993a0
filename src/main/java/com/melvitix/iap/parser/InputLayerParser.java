/*
 * Matches "Login" nodes and returns a new LoginBean whose only input comes from
 * NewsParser.fillUrls; no field of the node is copied here.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.LoginBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

/**
 * 用户登录信息头(Type "Login")
 */
public class InputLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("Login".equals(contentType)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object parse(JSONObject json, BaseInfo baseInfo) {
		// A null node yields null instead of a bean.
		if (json == null) {
			return null;
		}
		LoginBean loginBean = new LoginBean();
		NewsParser.fillUrls(loginBean, json, baseInfo);
		return loginBean;
	}
}
