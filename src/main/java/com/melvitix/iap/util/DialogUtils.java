/*
 * Two UI helpers. One builds a dialog with a fixed title that outside touches cannot cancel and
 * returns it unshown, so the caller decides when to show it. The other shows a message as a long
 * toast through ToastUtils.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.graphics.Color;

import com.melvitix.iap.view.ToastUtils;

/**
 * 基础弹出框分装类
 *
 */
public class DialogUtils
{
	/**
	 * 弹出警告框
	 * 
	 * @param context
	 *            当前上下文的
	 * @param msg
	 *            展示的msg
	 *
	 */
	public static com.flyco.dialog.c.a_2 createWarningDialog(final Context context, String msg)
	{
		final com.flyco.dialog.c.a_2 dialog = new com.flyco.dialog.c.a_2(context);
		dialog.setTitle("温馨提示");
		dialog.setCanceledOnTouchOutside(false);
		dialog.c(18f);
		dialog.b(1);
		dialog.a(new String[] { "确定" });
		dialog.a(new int[] { Color.parseColor("#28acff"), Color.parseColor("#28acff"),
				Color.parseColor("#28acff") });
		dialog.c(0);
		dialog.a(msg);
		return dialog;
	}

	/**
	 * 弹出toast
	 * 
	 * @param context
	 *            当前上下文的
	 * @param msg
	 *            展示的msg
	 *
	 */
	public static void showMessage(final Context context, String msg)
	{
		ToastUtils.showLongToast(context, msg);
	}
}
