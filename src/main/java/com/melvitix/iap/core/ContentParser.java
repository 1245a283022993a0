package com.melvitix.iap.core;

import com.melvitix.iap.core.bean.BaseInfo;

import org.json.JSONObject;

/**
 * 信息流解析器 获取返回报文的信息流部分的Json类对象解析后封装成Model类对象
 */
public interface ContentParser {

	/**
	 * 解析报文为Model对象
	 * 
	 * @param obj
	 *            - 信息流json对象
	 * @param base
	 *            - 信息流所在的报文的BaseUrl
	 * @return 该解析器对应的Model对象
	 */
	Object parse(JSONObject obj, BaseInfo base);

	/**
	 * 判断该解析器是否适用于obj中的解析
	 * 
	 * @param obj
	 *            - 信息流Json对象
	 * @param base
	 *            - 信息流所在的报文的BaseUrl
	 * @return 适用时返回true
	 */
	boolean matches(JSONObject obj, BaseInfo base);

}
