// Stand-in for CityPicker (not served): string helper that joins a district onto its city.
package com.zaaach.citypicker.d;

public class b {

	/** city followed by district; a null part is left out. */
	public static String a(String city, String district) {
		StringBuilder sb = new StringBuilder();
		if (city != null) {
			sb.append(city);
		}
		if (district != null) {
			sb.append(district);
		}
		return sb.toString();
	}
}
