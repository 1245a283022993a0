/*
 * Builds the signed base message for recharge pages and returns it as JSON text to the entity's
 * callback. rechargeBaseMessage collects a fixed AppId and MerchantId, the current time, a
 * merchant sequence, and device, OS and app-version details. It signs the key-sorted JSON of those
 * fields with CipherUtils, using a key built from HttpClient.SECRET_KEY, and adds the result as
 * ReqSignature. Package lookup and encoding failures reach the caller as the declared checked
 * exceptions.
 */
package com.melvitix.framework.plugins;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.CipherUtils;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.util.SignUtils;
import com.melvitix.framework.util.StringUtils;
import com.melvitix.iap.util.DateUtils;
import com.melvitix.framework.entity.PluginEntity;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 提供客户端基本信息
 */

public class CPRechargeBaseMessage extends CSIIPlugin {

	public void rechargeBaseMessage(PluginEntity entity) throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
		if (entity == null || entity.getActivity() == null) {
			return;
		}

		String transTime = DateUtils.currentDateTime();

		Map<String, String> baseMessage = new HashMap<>();
		baseMessage.put("AppId", "YOUR_APP_ID");// 应用编号
		baseMessage.put("TransTime", transTime);// 交易时间
		final String MerchantId = "00000000000000000040";
		baseMessage.put("MerchantId", MerchantId);// 商户号

		// 商户流水号：商户号后四位+交易时间+随机串
		String randomNum = MerchantId.substring(MerchantId.length() - 4) + transTime
				+ StringUtils.digest(UUID.randomUUID().toString().replaceAll("-", ""));
		// The last four characters of MerchantId are "0040", so the sequence is "0040", then
		// transTime, then the digest of a dash-free random UUID. Two calls in the same second
		// therefore still get different sequences.
		baseMessage.put("MerchantSeq", randomNum);

		baseMessage.put("DeviceId", Settings.Secure.getString(entity.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID));// 设备标识
		baseMessage.put("SystemName", "android" + Build.VERSION.RELEASE);// 系统版本
		// getPackageInfo can throw NameNotFoundException, which is declared and passed to the
		// caller rather than caught.
		baseMessage.put("Version", entity.getActivity().getPackageManager()
				.getPackageInfo(entity.getActivity().getPackageName(), 0).versionName);// APP版本
		baseMessage.put("DeviceModel", Build.MODEL);// 设备型号
		// ReqSignature：按键排序后转换成Json计算签名

		Map<String, String> map = new TreeMap<>(baseMessage);
		// The TreeMap orders keys alphabetically, so the Gson text, and therefore the signature,
		// does not depend on HashMap iteration order. It is built before ReqSignature is added, so
		// the signature covers only the fields above.
		Gson gson = new Gson();
		String jsonback = gson.toJson(map);
		Logger.debug(HttpClient.class.getSimpleName(), "json======" + jsonback);
		// The digest of the sorted JSON is taken as UTF-8 bytes, which are then encrypted and
		// hex-encoded into ReqSignature.
		byte[] signature = StringUtils.digest(jsonback).getBytes("UTF-8");// signature
		baseMessage.put("ReqSignature", SignUtils
			.toHexString(CipherUtils.encrypt(CipherUtils.buildKey(HttpClient.SECRET_KEY), signature)));// 签名加密后转16进制字符串

		// Each of CardNo, Mobile and IdCode that is present with a non-empty value is replaced by
		// the hex form of its encrypted UTF-8 bytes. This runs after signing, so the signature
		// reflects the plain values.
		if (baseMessage.containsKey("CardNo") 
				&& !TextUtils.isEmpty(baseMessage.get("CardNo"))) {
			Logger.debug(HttpClient.class.getSimpleName(), "CardNo加密前:"+
					baseMessage.get("CardNo"));
			baseMessage.put("CardNo", SignUtils.toHexString(CipherUtils.encrypt(CipherUtils.buildKey(HttpClient.SECRET_KEY),
					baseMessage.get("CardNo").getBytes("utf-8"))));
			Logger.debug(HttpClient.class.getSimpleName(), "CardNo加密后:"+
					baseMessage.get("CardNo"));
		}

		if (baseMessage.containsKey("Mobile") 
				&& !TextUtils.isEmpty(baseMessage.get("Mobile"))) {
			Logger.debug(HttpClient.class.getSimpleName(), "Mobile加密前:"+
					baseMessage.get("Mobile"));
			baseMessage.put("Mobile", SignUtils.toHexString(CipherUtils.encrypt(CipherUtils.buildKey(HttpClient.SECRET_KEY),
					baseMessage.get("Mobile").getBytes("utf-8"))));
			Logger.debug(HttpClient.class.getSimpleName(), "Mobile加密后:"+
					baseMessage.get("Mobile"));
		}
		
		if (baseMessage.containsKey("IdCode") 
				&& !TextUtils.isEmpty(baseMessage.get("IdCode"))) {
			Logger.debug(HttpClient.class.getSimpleName(), "IdCode加密前:"+
					baseMessage.get("IdCode"));
			baseMessage.put("IdCode", SignUtils.toHexString(CipherUtils.encrypt(CipherUtils.buildKey(HttpClient.SECRET_KEY),
					baseMessage.get("IdCode").getBytes("utf-8"))));
			Logger.debug(HttpClient.class.getSimpleName(), "IdCode加密后:"+
					baseMessage.get("IdCode"));
		}

		JSONObject result = HttpClient.toJsonObject(baseMessage);
		entity.getCallback().callback(result.toString());
	}

}
