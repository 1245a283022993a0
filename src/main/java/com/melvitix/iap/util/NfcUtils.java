/*
 * True when NfcAdapter.getDefaultAdapter returns an adapter. It does not tell whether NFC is
 * turned on.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * NFC 相关
 */
public class NfcUtils {

	/**
	 * 设备是否带有 NFC
	 */
	public static boolean isSupported(Context context) {
		return NfcAdapter.getDefaultAdapter(context) != null;
	}
}
