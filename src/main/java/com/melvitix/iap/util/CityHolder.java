/*
 * Process-wide mutable statics holding the default city and the current city name and code, which
 * start as those defaults.
 */
package com.melvitix.iap.util;

public class CityHolder {

	// 默认城市
	public static String defaultCity = "上海";
	public static String defaultCityName = "上海";
	// 区号
	public static String areaCode = "021";
	// 当前城市（定位或选择所得）及其编码
	public static String cityName = defaultCityName;
	public static String cityCode = areaCode;
}
