/*
 * Builds an ArticlesBean from an "Articles" node. Each object entry of List becomes a LeftIconBean
 * with title, subtitle, image URL, publish date and type, the same bean type LinkLayerParser
 * produces for a single node.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.ArticlesBean;
import com.melvitix.iap.bean.LeftIconBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章列表(Type "Articles"), 每篇文章为左图右文的一行
 */
public class WebLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("Articles".equals(contentType)) {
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
		ArticlesBean articles = new ArticlesBean();
		articles.setType(json.optString("Type"));
		// The header reads only its type before NewsParser.fillUrls is called.
		NewsParser.fillUrls(articles, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<LeftIconBean> list = new ArrayList<LeftIconBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				// Non-object entries are skipped.
				if (sub != null) {
					LeftIconBean article = new LeftIconBean();
					article.setTitle(sub.optString("Title"));
					article.setSubTitle(sub.optString("SubTitle"));
					// An entry URL without "://" is prefixed with baseInfo's base URL.
					if (sub.optString("ImageUrl").contains("://")) {
						article.setImageUrl(sub.optString("ImageUrl"));
					} else {
						article.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					article.setPublishDate(sub.optString("PublishDate"));
					// Each article keeps the Type from its own entry, not the header's.
					article.setType(sub.optString("Type"));
					NewsParser.fillUrls(article, sub, baseInfo);
					list.add(article);
				}
			}
			// Left unset when List is not an array.
			articles.setList(list);
		}
		return articles;
	}
}
