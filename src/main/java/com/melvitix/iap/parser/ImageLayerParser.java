/*
 * Reads a single "Image" node into an ImageBean with type and an image URL made absolute when
 * needed. When the ImageSize object is present, its Width and Height strings are copied too.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.ImageBean;
import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

/**
 * 单个图片(Type "Image")
 */
public class ImageLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		// obj must not be null here, whereas parse returns null for a null node.
		String contentType = obj.optString("Type");
		if ("Image".equals(contentType)) {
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
		ImageBean imageBean = new ImageBean();
		imageBean.setType(json.optString("Type"));
		// Without "://" the value is treated as relative and joined to baseInfo's base URL, which
		// then requires a non-null baseInfo.
		if (json.optString("ImageUrl").contains("://")) {
			imageBean.setImageUrl(json.optString("ImageUrl"));
		} else {
			imageBean.setImageUrl(baseInfo.getBaseUrl() + json.optString("ImageUrl"));
		}
		JSONObject size = json.optJSONObject("ImageSize");
		if (size != null) {
			ImageSizeBean imageSize = new ImageSizeBean();
			imageSize.setWidth(size.optString("Width"));
			imageSize.setHeight(size.optString("Height"));
			imageBean.setImageSize(imageSize);
		}
		NewsParser.fillUrls(imageBean, json, baseInfo);
		return imageBean;
	}
}
