/*
 * Matches "LineChart" nodes and returns a LineChartBean whose only input comes from
 * NewsParser.fillUrls; no other field of the node is read.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.LineChartBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

/**
 * 收支折线图(Type "LineChart"), 数据由组件自行请求
 */
public class VideoLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		// Matching needs a non-null obj.
		String contentType = obj.optString("Type");
		if ("LineChart".equals(contentType)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object parse(JSONObject json, BaseInfo baseInfo) {
		// A null node gives null.
		if (json == null) {
			return null;
		}
		LineChartBean lineChartBean = new LineChartBean();
		NewsParser.fillUrls(lineChartBean, json, baseInfo);
		return lineChartBean;
	}
}
