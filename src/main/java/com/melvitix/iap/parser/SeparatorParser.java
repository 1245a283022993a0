/*
 * Turns a JSON item whose Type is "Separator" into a HomeSeparatorBean with type, image URL, image
 * size, optional title and subtitle, and background. Relative image URLs are prefixed with the
 * base URL, and link fields are filled by NewsParser.fillUrls.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.HomeSeparatorBean;
import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

public class SeparatorParser implements ContentParser {

	public SeparatorParser() {
	}

	@Override
	public boolean matches(JSONObject json, BaseInfo baseInfo) {
		String contentType = json.optString("Type");
		if ("Separator".equals(contentType)) {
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

		HomeSeparatorBean separatorBean = new HomeSeparatorBean();
		separatorBean.setType(json.optString("Type"));
		// The URL is treated as absolute when it contains "://". A missing ImageUrl reads as "",
		// so the result is then the base URL alone.
		if (json.optString("ImageUrl").contains("://")) {
			separatorBean.setImageUrl(json.optString("ImageUrl"));
		} else {
			separatorBean.setImageUrl(baseInfo.getBaseUrl()
					+ json.optString("ImageUrl"));
		}
		ImageSizeBean imageSize = new ImageSizeBean();
		// ImageSize is expected: if it is absent, an empty size is used.
		JSONObject size = json.optJSONObject("ImageSize");
		if (size == null) {
			size = new JSONObject();
		}
		// With the empty fallback object, both Height and Width become "".
		imageSize.setHeight(size.optString("Height"));
		imageSize.setWidth(size.optString("Width"));
		separatorBean.setImageSize(imageSize);
		// The title and subtitle are set only when their keys exist. Background is always set and
		// becomes "" when it is missing.
		if (json.has("SeparatorTitle")) {
			separatorBean.setTitle(json.optString("SeparatorTitle"));
		}
		
		if (json.has("SeparatorSubTitle")) {
			separatorBean.setSubTitle(json.optString("SeparatorSubTitle"));
		}
		separatorBean.setBackground(json.optString("Background"));
		NewsParser.fillUrls(separatorBean, json, baseInfo);
		return separatorBean;
	}
}
