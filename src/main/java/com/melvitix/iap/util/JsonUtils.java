/*
 * Wraps org.json lookups so that failures yield empty values instead of exceptions. A parse
 * failure gives an empty JSONObject, and a missing or mistyped field gives "" or an empty
 * JSONArray.
 */
package com.melvitix.iap.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 将json文本解析成JSONObject
	 * @param source JSON文本
	 * @return
	 */
	public static JSONObject parseJson(String source) {
		
		JSONObject json = new JSONObject();
		if(source == null || source == "") return json;
		
		try {
			// On malformed text the exception is swallowed, and the empty object created above is
			// returned.
			json = new JSONObject(source);
		} catch (JSONException e) {}
		return json;
	}
	
	/**
	 * 从JSONObject中获取指定字段的String值，不存在时返回空串
	 * @param json JSONObject
	 * @param name 字段名称
	 * @return
	 */
	public static String optString(JSONObject json,String name) {
		String result = "";
		if(json != null) {
			try {
				// getString throws for a missing key; the catch then keeps the "" default.
				result = json.getString(name);
			} catch (JSONException e) {}
		}
		return result;
	}
	
	/**
	 * 从JSONObject中获取指定字段的JSONArray值，不存在时返回的是元素个数为0的Array，而非null
	 * @param json JSONObject
	 * @param name 字段名称
	 * @return
	 */
	public static JSONArray getJsonArray(JSONObject json, String name) {
		JSONArray jsonArray = new JSONArray();
		if(json != null) {
			try {
				// A missing key or a non-array value throws, and the empty array above is
				// returned.
				jsonArray = json.getJSONArray(name);
			} catch (JSONException e) {}
		}
		return jsonArray;
	}

	/**
	 * 同optString
	 */
	public static String getString(JSONObject json, String name) {
		return optString(json, name);
	}
}
