/*
 * Produces an AdvertisementBean from an "Advertisement" node with type and optional image size.
 * Its slide list holds one AdvertisementSubBean per object entry of List, each with a title and a
 * resolved image URL.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.AdvertisementBean;
import com.melvitix.iap.bean.AdvertisementSubBean;
import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播广告条(Type "Advertisement")
 */
public class SwitchLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("Advertisement".equals(contentType)) {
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
		AdvertisementBean advertisement = new AdvertisementBean();
		advertisement.setType(json.optString("Type"));
		// One ImageSize is read for the whole bean, not one per slide.
		JSONObject size = json.optJSONObject("ImageSize");
		if (size != null) {
			ImageSizeBean imageSize = new ImageSizeBean();
			imageSize.setWidth(size.optString("Width"));
			imageSize.setHeight(size.optString("Height"));
			advertisement.setImageSize(imageSize);
		}
		NewsParser.fillUrls(advertisement, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		if (array != null) {
			ArrayList<AdvertisementSubBean> list = new ArrayList<AdvertisementSubBean>();
			// The list keeps array order, minus any non-object entries.
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				if (sub != null) {
					AdvertisementSubBean subBean = new AdvertisementSubBean();
					subBean.setTitle(sub.optString("Title"));
					// Per-slide URLs without "://" are treated as relative and take baseInfo's
					// base URL as a prefix.
					if (sub.optString("ImageUrl").contains("://")) {
						subBean.setImageUrl(sub.optString("ImageUrl"));
					} else {
						subBean.setImageUrl(baseInfo.getBaseUrl() + sub.optString("ImageUrl"));
					}
					NewsParser.fillUrls(subBean, sub, baseInfo);
					list.add(subBean);
				}
			}
			// An empty List array still sets an empty list, while a missing one leaves the list
			// unset.
			advertisement.setList(list);
		}
		return advertisement;
	}
}
