/*
 * Builds a HotProductBean from a "HotProduct" node, reading its type, resolved image URL and
 * optional size. Each object in List becomes a HotProductSubBean carrying its imageMap and mapType
 * strings. The header and every entry go through NewsParser.fillUrls, each with its own JSON node.
 */
package com.melvitix.iap.parser;

import com.melvitix.iap.bean.HotProductBean;
import com.melvitix.iap.bean.HotProductSubBean;
import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热点商品图(Type "HotProduct"), 图片按 imageMap "左,上,右,下" 划分成可点击区域
 */
public class DividerLayerParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		String contentType = obj.optString("Type");
		if ("HotProduct".equals(contentType)) {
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
		HotProductBean hotProduct = new HotProductBean();
		hotProduct.setType(json.optString("Type"));
		if (json.optString("ImageUrl").contains("://")) {
			hotProduct.setImageUrl(json.optString("ImageUrl"));
		} else {
			hotProduct.setImageUrl(baseInfo.getBaseUrl() + json.optString("ImageUrl"));
		}
		// ImageSize is optional; without it the bean's size is left unset.
		JSONObject size = json.optJSONObject("ImageSize");
		if (size != null) {
			ImageSizeBean imageSize = new ImageSizeBean();
			imageSize.setWidth(size.optString("Width"));
			imageSize.setHeight(size.optString("Height"));
			hotProduct.setImageSize(imageSize);
		}
		NewsParser.fillUrls(hotProduct, json, baseInfo);
		JSONArray array = json.optJSONArray("List");
		// With no List array setList is never called, while an empty array gives an empty list.
		if (array != null) {
			ArrayList<HotProductSubBean> list = new ArrayList<HotProductSubBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				// Non-object entries are skipped, so list positions can differ from array indexes.
				if (sub != null) {
					HotProductSubBean subBean = new HotProductSubBean();
					// imageMap is kept as raw text and is not split into coordinates here.
					subBean.setImageMap(sub.optString("imageMap"));
					subBean.setMapType(sub.optString("mapType"));
					NewsParser.fillUrls(subBean, sub, baseInfo);
					list.add(subBean);
				}
			}
			hotProduct.setList(list);
		}
		return hotProduct;
	}
}
