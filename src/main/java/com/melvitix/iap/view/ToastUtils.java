/*
 * Shows custom toasts from inflated layouts: each method inflates a layout, fills its text (the
 * icon variant also picks an image), then builds a Toast, sets gravity, duration and view, and
 * shows it. The two text toasts share view_toast_with_txt and sit at the bottom; the icon toast
 * uses view_toast_with_pic, centred with no offset.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zyt.mobile.R;

import com.melvitix.iap.util.CommonUtils;

/**
 * 自定义toast
 * 
 */
public class ToastUtils {

	/**
	 * res is a string resource id, resolved through the context's resources; unlike showLongToast
	 * there is no empty-text check.
	 */
	public static void showShortToast(final Context context, int res) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_toast_with_txt, null);
		TextView text = (TextView) layout.findViewById(R.id.txt);
		String message = context.getResources().getString(res);
		text.setText(message);
		Toast toast = new Toast(context);
		// Raised 70 dp above the bottom edge, converted to pixels for the screen density.
		toast.setGravity(Gravity.BOTTOM, 0, CommonUtils.dpToPx(context, 70.0F));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public static void showLongToast(final Context context, String msg) {
		// Null or empty messages show nothing.
		if (msg == null || msg.length() == 0) {
			return;
		}
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_toast_with_txt, null);
		TextView text = (TextView) layout.findViewById(R.id.txt);
		text.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, CommonUtils.dpToPx(context, 70.0F));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public static void showIconToast(final Context context, String msg,
			String status) {
		// a null or "0" status counts as success
		boolean isSuccess = "0".equals(status) || null == status;
		View layout = LayoutInflater.from(context).inflate(
				R.layout.view_toast_with_pic, null);
		TextView textView = (TextView) layout.findViewById(R.id.textView);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
		// Any other status, for example "1", shows the error icon.
		if (isSuccess) {
			imageView.setImageResource(R.drawable.ic_success);
		} else {
			imageView.setImageResource(R.drawable.ic_error);
		}

		textView.setText(msg);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
