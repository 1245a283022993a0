/*
 * Turns a JSON item whose Type is "RichText" into a RichTextBean. Top-level fields are copied only
 * when their keys exist, and relative image URLs are prefixed with the base URL. Each StyleList
 * entry becomes a SubRichTextBean with its own text property, frame, type and image. Link fields
 * for the item and for each entry are filled by NewsParser.fillUrls. Errors inside the style
 * section are logged, and the partly filled bean is still returned.
 */
package com.melvitix.iap.parser;

import android.text.TextUtils;

import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.bean.RichTextBean;
import com.melvitix.iap.bean.RichTextTextProperty;
import com.melvitix.iap.bean.SubRichTextBean;
import com.melvitix.iap.core.ContentParser;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 富文本
 */
public class RichTextParser implements ContentParser {

	@Override
	public boolean matches(JSONObject obj, BaseInfo baseInfo) {
		// The match is exact and case-sensitive. A missing Type reads as "", which matches
		// nothing.
		String contentType = obj.optString("Type");
		if ("RichText".equals(contentType)) {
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
		RichTextBean richText = new RichTextBean();
		// The has() checks leave unset fields at the bean's defaults, where optString would store
		// "" instead.
		if (json.has("Background")) {
			richText.setBackground(json.optString("Background"));
		}
		if (json.has("InterfaceNeedLogin")) {
			richText.setInterfaceNeedLogin(json
					.optString("InterfaceNeedLogin"));
		}
		if (json.has("Interface")) {
			richText.setInterface(json.optString("Interface"));
		}
		if (json.has("Params")) {
			richText.setParams(json.optString("Params"));
		}
		if (json.has("Title")) {
			richText.setTitle((json.optString("Title")));
		}
		if (json.has("BgImageUrl")) {
			// A value containing "://" is taken as absolute. Any other value is joined to the base
			// URL with no separator added, so one of the two must supply the slash.
			if (json.optString("BgImageUrl").contains("://")) {
				richText.setBgImageUrl((json.optString("BgImageUrl")));
			} else {
				richText.setBgImageUrl((baseInfo.getBaseUrl() + json
						.optString("BgImageUrl")));
			}
		}
		if (json.has("TransAddress")) {
			richText.setTransAddress((json.optString("TransAddress")));
		}
		if (json.has("Type")) {
			richText.setType((json.optString("Type")));
		}
		if (json.has("ImageSize")) {
			// optJSONObject gives null when ImageSize is not a JSON object, so a string value is
			// ignored.
			JSONObject imageSize = json.optJSONObject("ImageSize");
			if (imageSize != null) {
				ImageSizeBean imageSizeBean = new ImageSizeBean();
				imageSizeBean.setWidth(imageSize.optString("Width"));
				imageSizeBean.setHeight(imageSize.optString("Height"));
				richText.setImageSize(imageSizeBean);
			}
		}
		NewsParser.fillUrls(richText, json, baseInfo);
		try {
			// The try block covers the whole style and content section. An exception partway
			// through keeps the fields set so far and skips the rest.
			JSONArray styleList = json.optJSONArray("StyleList");
			if (styleList != null) {
				ArrayList<SubRichTextBean> subList = new ArrayList<SubRichTextBean>();
				for (int i = 0; i < styleList.length(); i++) {
					// Entries that are not JSON objects are skipped, so subList can be shorter
					// than the array.
					JSONObject sub = styleList.optJSONObject(i);
					if (sub != null) {
						SubRichTextBean subRichText = new SubRichTextBean();
						// TextProperty holds JSON encoded inside a string, so it is parsed a
						// second time. Bad JSON is logged and the property is skipped.
						if (sub.has("TextProperty")) {
							String str = sub.optString("TextProperty");
							JSONObject textProperty = TextUtils.isEmpty(str) ? null : toJSONObject(str);
							if (textProperty != null) {
								RichTextTextProperty property = new RichTextTextProperty();
								property.setAlignment(textProperty
										.optString("Alignment"));
								property.setColor(textProperty
										.optString("Color"));
								property.setFont(textProperty.optString("Font"));
								property.setTitle(textProperty
										.optString("Title"));
								subRichText.setTextProperty(property);
							}
						}
						if (sub.has("Frame")) {
							subRichText.setFrame(sub.optString("Frame"));
						}
						if (sub.has("Type")) {
							subRichText.setType(sub.optString("Type"));
						}
						if (sub.has("ImageUrl")) {
							// Uses the same absolute-or-base-URL rule as BgImageUrl.
							if (sub.optString("ImageUrl").contains("://")) {
								subRichText.setImageUrl(sub
										.optString("ImageUrl"));
							} else {
								subRichText.setImageUrl(baseInfo.getBaseUrl()
										+ sub.optString("ImageUrl"));
							}
						}
						NewsParser.fillUrls(subRichText, sub, baseInfo);
						subList.add(subRichText);
					}
				}
				richText.setStyleList(subList);
				
				// optString gives "" for a missing key, so ContentList and ContentListKey are set
				// whenever StyleList is an array. ContentList is kept as its raw text.
				String contentList = json.optString("ContentList");
				if (contentList != null) {
					richText.setContentList(contentList.toString());
					richText.setContentListKey(json.optString("ContentListKey"));
				}
			}			
		} catch (Exception e) {
			com.orhanobut.logger.Logger.e("解析数据", e);
		}
		return richText;
	}

	/**
	 * Returns null instead of throwing, so one malformed TextProperty does not end the loop over
	 * the remaining styles.
	 */
	private static JSONObject toJSONObject(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			com.orhanobut.logger.Logger.e("解析数据", e);
			return null;
		}
	}
}
