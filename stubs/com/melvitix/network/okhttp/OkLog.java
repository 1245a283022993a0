// Stand-in for the maker's network library (not served): the logging switch of the network layer.
package com.melvitix.network.okhttp;

import android.util.Log;

public class OkLog {
	/** When true, requests, responses and failures of the network layer are written to logcat (tag "OkHttp"). */
	public static boolean IsDebug = false;

	public static void d(String msg) {
		if (IsDebug) {
			Log.d("OkHttp", msg);
		}
	}
}
