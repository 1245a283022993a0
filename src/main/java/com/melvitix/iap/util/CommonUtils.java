/*
 * Static helpers shared by the app's screens: dp-to-pixel and amount formatting, masking of phone,
 * card and ID numbers, input-length checks, a SHA-1 hex digest, conversion of an amount to Chinese
 * capital numerals, account-status alerts, logout and click throttling. Only the two click
 * throttles keep state, each in its own static timestamp, and synchronized makes them share the
 * class lock. logout clears AppConfig.loggedIn and the UserManager user, then broadcasts a
 * package-scoped logout action through LocalBroadcastManager.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bigkoo.alertview.AlertView;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.framework.view.LoadingDialog;
import com.melvitix.powerenter.PEEditText;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 平台相关公共的方法在此类，如版本信息
 *
 */
public class CommonUtils
{
	/**
	 * 保护最近处理时间，防止连续快速点击操作
	 */
	private static long lastClickTime;
	/**
	 * Timestamp used only by isFastClick, so the two throttles never block each other.
	 */
	private static long lastFastClickTime;

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
		// 27.5 + 0.5, which truncates to 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 格式化金额
	 * 
	 * @param balance
	 * @return
	 */
	public static String formatAmount(double balance)
	{
		DecimalFormat df = new DecimalFormat();
		// With no required integer digit the pattern formats 0.5 as ".50"; the check on the first
		// character below turns that into "0.50".
		df.applyPattern("#####.00");
		String balanceF = df.format(balance);
		String str = balanceF.substring(0, 1);
		if (str.equals("."))
			balanceF = "0" + balanceF;
		return balanceF;
	}

	/**
	 * 每四位字符后插入一个空格
	 *
	 * @param juStr
	 * @return
	 */
	public static String formatWithSpaces(String juStr)
	{
		String formatJuStr = juStr.toString().trim();
		if (!TextUtils.isEmpty(formatJuStr))
		{
			StringBuffer bankCard = new StringBuffer();
			for (int i = 0; i < formatJuStr.length(); i++)
			{
				bankCard.append(formatJuStr.charAt(i));
				// A space follows every fourth character, including the last one, so "12345678"
				// becomes "1234 5678 " with a trailing space.
				if ((i + 1) % 4 == 0)
					bankCard.append(" ");
			}
			formatJuStr = bankCard.toString();
		}
		else
		{
			formatJuStr = "";
		}
		return formatJuStr;
	}

	/**
	 * 登出逻辑
	 * 
	 * @param context
	 */
	public static void logout(final Context context)
	{
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The loading dialog is shown before the request and is handed to ApiRequest.postRequest
		// together with both callbacks.
		final LoadingDialog loadingView = LoadingDialog.create(context, 60000L, null);
		loadingView.show();
		// Request code "1004" goes out with an empty parameter map. The two callbacks run
		// identical cleanup, so the local logout happens whichever one ApiRequest invokes.
		ApiRequest.postRequest(context, "1004", 0, paramMap, new JsonCallback()
				{
					@Override
					public void execute(JSONObject data)
					{
						AppConfig.loggedIn = false;
						UserManager.getInstance().setUser(null);
						// The action is prefixed with the package name, and a receiver must
						// register for exactly this string on the LocalBroadcastManager to react.
						String logoutAction = context.getPackageName() + ":android.intent.action.logout";
						Intent logoutIntent = new Intent(logoutAction);
						LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
						bm.sendBroadcast(logoutIntent);
					}
				}, new JsonCallback()
				{
					@Override
					public void execute(JSONObject data)
					{
						AppConfig.loggedIn = false;
						UserManager.getInstance().setUser(null);
						String logoutAction = context.getPackageName() + ":android.intent.action.logout";
						Intent logoutIntent = new Intent(logoutAction);
						LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
						bm.sendBroadcast(logoutIntent);
					}
				}, loadingView);
	}

	/**
	 * 账户状态提示
	 *
	 * @param context
	 * @param errorCode
	 */
	public static void showAccountStatusAlert(final Context context, String errorCode)
	{
		// A null context or an empty code shows nothing. Only "1", "2" and "3" raise a dialog; any
		// other code is ignored.
		if (context == null || TextUtils.isEmpty(errorCode))
		{
			return;
		}
		if ("1".equals(errorCode))
		{
			new AlertView.Builder()
					.b("您的账户当前处于挂失状态，请先完成解挂")
					.c("稍后解挂")
					.a(new String[]{"立即解挂"})
					.setOnItemClickListener(new com.bigkoo.alertview.OnItemClickListener()
						{
							@Override
							public void onItemClick(Object object, int position)
							{
								// Only position 0 calls CPJump.askWebAppInfo with
								// "SecurityCenter"; any other position does nothing here.
								if (position == 0)
								{
									CPJump.askWebAppInfo(context, "SecurityCenter");
								}
							}
						})
					.setStyle(AlertView.Style.Alert)
					.setContext(context)
					.build()
					.show();
		}
		if ("2".equals(errorCode))
		{
			new AlertView.Builder()
					.b("您的账户当前处于注销状态,该功能无法使用,请联系华澜支付")
					.a(new String[]{"确定"})
					.setStyle(AlertView.Style.Alert)
					.setContext(context)
					.build()
					.show();
		}
		if ("3".equals(errorCode))
		{
			new AlertView.Builder()
					.b("您的账户当前处于冻结状态,该功能无法使用,请联系华澜支付")
					.a(new String[]{"确定"})
					.setStyle(AlertView.Style.Alert)
					.setContext(context)
					.build()
					.show();
		}
	}

	/**
	 * 递归删除文件
	 *
	 * @param fileOrDirectory
	 */
	public static void deleteRecursive(File fileOrDirectory)
	{
		// Children are deleted before their directory because File.delete cannot remove a
		// non-empty directory. Delete results are ignored, so a failed deletion goes unreported.
		if (fileOrDirectory.isDirectory())
		{
			String[] files = fileOrDirectory.list();
			for (int i = 0; i < files.length; i++)
			{
				deleteRecursive(new File(fileOrDirectory, files[i]));
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * 防止短时间内连续点击,防止多次出现相同页面
	 *
	 * @return
	 */
	public static synchronized boolean isFastDoubleClick()
	{
		long time = Calendar.getInstance().getTimeInMillis();
		// The lower bound is strictly positive, so an identical timestamp or a clock that moved
		// backwards counts as a new click. A rejected click does not update lastClickTime, so the
		// window runs from the last accepted click: clicks at t, t+600 and t+1100 ms return false,
		// true, false.
		if (time - lastClickTime > 0 && time - lastClickTime < 1000)
		{
			com.orhanobut.logger.Logger.d("点击事件小于设定默认事件1000毫秒", new Object[0]);
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 防止短时间内连续点击（与 isFastDoubleClick 各自计时）
	 */
	public static synchronized boolean isFastClick()
	{
		long time = Calendar.getInstance().getTimeInMillis();
		// Same rule as isFastDoubleClick, timed from lastFastClickTime.
		if (time - lastFastClickTime > 0 && time - lastFastClickTime < 1000)
		{
			return true;
		}
		lastFastClickTime = time;
		return false;
	}

	/**
	 * EditText内容类型是否为空
	 * 
	 * @param editText
	 * @return
	 */
	public static boolean hasNoContentType(PEEditText editText)
	{
		// Tests only the PEEditText content type, not the text length.
		return editText.getContentType() == 0;
	}

	/**
	 * 获取具体的versionName
	 */
	public static String getVersionName(Context context)
	{
		String versionName = "";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The name is prefixed with "V", so version name 2.1.0 yields "V2.1.0"; if the lookup
			// fails the result stays an empty string.
			versionName = "V" + packageInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 实名类型
	 *
	 * @param realNameLevel
	 * @return
	 */
	public static String getRealNameLevelText(String realNameLevel)
	{
		String result = "";
		// Null or unmatched levels yield an empty string.
		if ("2".equals(realNameLevel))
		{
			result = "高级实名";
		}
		else if ("1".equals(realNameLevel))
		{
			result = "初级实名";
		}
		else if ("0".equals(realNameLevel))
		{
			result = "未实名认证";
		}
		return result;
	}

	/**
	 * 校验相机设备是否可用
	 * 
	 * @return
	 */
	public static boolean isCameraAvailable()
	{
		Camera camera = null;
		boolean result = false;
		try
		{
			// Any exception from opening the camera or setting its parameters leaves result false,
			// so the device is reported unavailable.
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
			result = true;
		}
		catch (Exception e)
		{
		}
		// The camera is released even when the parameter call failed, so this check does not keep
		// it open.
		if (camera != null)
		{
			try
			{
				camera.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 校验验证码长度不为6位
	 * 
	 * @param payPwdET
	 *            支付密码输入框
	 * @return
	 */
	public static boolean isNotSixDigits(PEEditText payPwdET)
	{
		int pwdLength = payPwdET.getLength();
		// Exactly 6 characters returns false; 5 or 7 returns true.
		return pwdLength != 6;
	}

	/**
	 * 对手机号、卡号、身份证号中间字符掩码
	 *
	 * @param text
	 * @return
	 */
	public static String maskSensitive(String text)
	{
		if (TextUtils.isEmpty(text))
		{
			text = "";
		}
		else
		{
			StringBuffer maskBuffer = new StringBuffer(text);
			// Masking depends only on length. A length of 11 keeps the first 3 and last 4
			// characters, so "12345678901" becomes "123****8901". A length of 18 keeps 2 and 2,
			// lengths 16 and 19 keep 6 and 4, and any other length comes back unchanged.
			switch (text.length())
			{
			case 11:
				for (int i = 3; i < text.length() - 4; i++)
				{
					maskBuffer.setCharAt(i, '*');
				}
				break;
			case 18:
				for (int i = 2; i < text.length() - 2; i++)
				{
					maskBuffer.setCharAt(i, '*');
				}
				break;
			case 16:
				for (int i = 6; i < text.length() - 4; i++)
				{
					maskBuffer.setCharAt(i, '*');
				}
				break;
			case 19:
				for (int i = 6; i < text.length() - 4; i++)
				{
					maskBuffer.setCharAt(i, '*');
				}
				break;
			default:
				break;
			}
			text = maskBuffer.toString();
		}
		return text;
	}

	/**
	 * 校验登录密码长度
	 * 
	 * @param loginPwdET
	 *            登录密码输入框
	 * @return
	 */
	public static boolean isPasswordLengthInvalid(PEEditText loginPwdET)
	{
		int pwdLength = loginPwdET.getLength();
		// Lengths 8 through 20 inclusive are accepted; 7 or 21 returns true.
		return pwdLength < 8 || pwdLength > 20;
	}

	/**
	 * 除去最后一位,其余掩为*
	 * 
	 * @param text
	 * @return
	 */
	public static String maskExceptLast(String text)
	{
		if (TextUtils.isEmpty(text))
		{
			text = "";
		}
		else if (text.length() >= 2)
		{
			String nameStar = "";
			int length = text.length();
			for (int i = 0; i < length - 1; i++)
			{
				nameStar += "*";
			}
			text = nameStar + text.substring(text.length() - 1, text.length());
		}
		return text;
	}

	/**
	 * SHA1处理
	 * 
	 * @param text
	 * @return
	 */
	public static String sha1(String text) throws NoSuchAlgorithmException
	{
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		// The text is encoded with the platform default charset before hashing, and the 20-byte
		// digest becomes 40 lowercase hex characters.
		digest.update(text.getBytes());
		return bytesToHex(digest.digest());
	}

	/**
	 * byte转换为16进制
	 * 
	 * @param bytes
	 * @return
	 */
	private static String bytesToHex(byte[] bytes)
	{
		if (bytes == null)
			return "";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			// Masking with 0xFF maps negative bytes to 0–255. toHexString drops the leading zero
			// below 16, so 0x0A gives "a", which is padded to "0a".
			if (hex.length() != 2)
			{
				buffer.append('0').append(hex);
			}
			else
			{
				buffer.append(hex);
			}
		}
		return new String(buffer);
	}

	/**
	 * 金额转为中文
	 * 
	 * @param text
	 * @return
	 */
	public static String toChineseAmount(String text)
	{
		// Empty input and "0" give an empty string. A trailing period, as in "12.", is removed
		// before the text is parsed.
		if (TextUtils.isEmpty(text) || text.equals("0"))
		{
			return "";
		}
		else
		{
			String lastStr = text.substring(text.length() - 1, text.length());
			if (lastStr.equals("."))
			{
				text = text.substring(0, text.length() - 1);
			}
		}
		String[] con = new String[] { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
		String[] cat = new String[] { "", "拾", "佰", "仟" };
		String[] upperTag = new String[] { "元", "万", "亿", "万亿" };// 每四个隔开一个汉字
		// The amount is scaled to whole cents, truncating beyond two decimals: "12.345" becomes
		// 1234, split into yuan "12" and cents "34". For "0.05" the result is "5", so the padding
		// below makes the cents "05" and leaves the yuan part empty.
		String cents = String.valueOf(new BigDecimal(text).multiply(new BigDecimal(100)).toBigInteger());
		cents.split(".");
		String lessCent = ""; // 元及以上部分
		String greaterCent = "00";// 角分部分
		if (cents.length() - 2 >= 0)
			lessCent = cents.substring(0, cents.length() - 2);
		if (cents.length() - 2 >= 0)
			greaterCent = cents.substring(cents.length() - 2);
		else if (cents.length() - 1 >= 0)
			greaterCent = "0" + cents.substring(cents.length() - 1);
		String dec = greaterCent;
		String strTmp = "";
		// Zero cents append 整. Otherwise 角 and 分 are added only for non-zero digits, so "05"
		// yields just 伍分.
		if ("00".equals(dec))
		{
			strTmp = "整";
		}
		else
		{
			if (!dec.substring(0, 1).equals("0"))
				strTmp = con[Integer.valueOf(dec.substring(0, 1))] + "角";
			else if (dec.substring(0, 1).equals("0") && !dec.substring(1, 2).equals("0"))
				// 零几分时处理
				;
			if (!dec.substring(1, 2).equals("0"))
				strTmp += con[Integer.valueOf(dec.substring(1, 2))] + "分";
		}
		// 元以下处理逻辑结束,接入元及其以上处理
		char[] chaLinux;
		chaLinux = lessCent.toCharArray();
		int zeroCount = 0;
		String strNew = "";
		Map<String, Boolean> isZeroMap = new HashMap<String, Boolean>();
		for (int i = 0; i < chaLinux.length; i++)// 遍历
		{
			// catTag is the position within a four-digit group (unit, 拾, 佰, 仟) and upperTagTmp is
			// the group (元, 万, 亿, 万亿), both counted from the rightmost digit. In "120305", the
			// digit 2 has catTag 0 and group 1, so it is written 贰万.
			int catTag = (chaLinux.length - 1 - i) % 4;
			int upperTagTmp = (chaLinux.length - 1 - i) / 4;
			String conTmp = con[Integer.valueOf(String.valueOf(chaLinux[i]))];
			if (!"零".equals(conTmp))
			{
				strNew += conTmp + cat[catTag] + upperTag[upperTagTmp];
				zeroCount = 0;
			}
			else
			{
				// A zero is written as 零 at most once per group, tracked by group index in
				// isZeroMap, and never when it is the final digit.
				if (i == chaLinux.length - 1 || isZeroMap.get("zero" + upperTagTmp) != null)
					strNew += "";
				else
				{
					strNew += conTmp;
					zeroCount++;// 连续‘0’处理
					isZeroMap.put("zero" + upperTagTmp, true);
				}
			}
			// Each non-zero digit appends its group tag. This step strips every earlier copy of
			// the tag and re-appends one, so for "120305" the parts 壹拾万 and 贰万 collapse into 壹拾贰万.
			if (0 != upperTagTmp || i == chaLinux.length - 1)
				// 重复万亿拾佰仟处理
				strNew = strNew.replaceAll(upperTag[upperTagTmp], "") + upperTag[upperTagTmp];
			// When the digit closing a group is reached and zeros have been written since the last
			// non-zero digit, every 零 in the string so far is removed.
			if (zeroCount != 0 && (chaLinux.length - 1 - i) % 4 == 0)
			{
				strNew = strNew.replaceAll("零", "");// 连续‘0’去结尾处理
			}
		}
		return strNew + strTmp;
	}

	/**
	 * 校验卡号
	 * 
	 * @param etCardNo
	 *            卡号
	 * @return
	 */
	public static boolean isBankCardValid(String etCardNo)
	{
		if (TextUtils.isEmpty(etCardNo))
			return false;
		else
		{
			etCardNo = etCardNo.replaceAll(" ", "");
			// Spaces are removed first, so "1234 5678 9012 3456" counts as 16 characters. Only the
			// length range of 16 to 25 is checked, not the characters themselves.
			if (etCardNo.length() >= 16 && etCardNo.length() <= 25)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 校验手机号
	 * 
	 * @param etPhoneNo
	 *            手机号
	 * @return
	 */
	public static boolean isPhoneValid(String etPhoneNo)
	{
		if (TextUtils.isEmpty(etPhoneNo))
		{
			return false;
		}
		else if (etPhoneNo.length() == 11)
		{
			return true;
		}
		return false;
	}
}
