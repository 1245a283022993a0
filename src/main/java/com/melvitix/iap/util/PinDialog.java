/*
 * Asks the server for a timestamp, then shows a password-entry AlertView. show posts request
 * "1033" and puts the host activity's mask on screen. The response callback stores Timestamp,
 * hides the mask, then builds, fills and shows the dialog. On each text change, the result of the
 * six-digit check is passed to the alert view. The confirm button hands
 * passwordInput.getValue(timestamp) to PasswordCallback.confirm. The setters return this for
 * chaining, and their fields are read only when the response arrives.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.MyEditText;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PinDialog {

	private CharSequence message;
	private String hint;
	private PasswordCallback callback;
	/**
	 * A weak reference, so a pending request or an open dialog does not keep the Context alive.
	 * dismiss clears it and sets it to null.
	 */
	private WeakReference<Context> contextRef;
	private MyEditText passwordInput;
	private AlertView alertView;
	/**
	 * 0 selects the card-password messages in validateInput and 1 the payment-password ones; any
	 * other value makes validateInput return false.
	 */
	private int passwordType = 0;
	private View contentView;
	private String title;
	/**
	 * Comes from the "1033" response and is passed to getValue, so the value handed to confirm
	 * depends on it.
	 */
	private String timestamp;

	public PinDialog(Context context, PasswordCallback callback) {
		this.callback = callback;
		this.contextRef = new WeakReference<Context>(context);
	}
	
	public PinDialog setTitle(String title) {
		this.title = title;
		return this;
	}
	
	public PinDialog setMessage(CharSequence message) {
		this.message = message;
		return this;
	}
	
	public PinDialog setHint(String hint) {
		this.hint = hint;
		return this;
	}
	
	public PinDialog setPasswordType(int type) {
		passwordType = type;
		return this;
	}

	public void show() {
		// 向服务器请求Timestamp，请求期间显示遮罩
		ApiRequest.postRequest(contextRef.get(), "1033", 0, null,
				new JsonCallback() {
					@Override
					public void execute(JSONObject result) throws JSONException {
						timestamp = result.getString("Timestamp");
						
						// Hides the mask shown at the end of show, and only for an
						// IAPRootActivity, matching the check there.
						if(contextRef.get() instanceof IAPRootActivity) {
							((IAPRootActivity) contextRef.get()).hideMaskDialog();
						}
						
						alertView = new AlertView(title, null, "取消", new String[] { "确定" },
								null, contextRef.get(), AlertView.Style.Alert, new OnItemClickListener() {
									@Override
									public void onItemClick(Object o, int position) {// 点击某一项的监听器
										switch (position) {
											// -1 is the cancel button. callback.cancel runs before
											// dismiss clears the context and the input.
											case -1: // 取消
												callback.cancel();
												dismiss();
												break;
												
											case 0:// 第一个按钮
												// Confirm does not dismiss the dialog; after a valid
												// entry the dialog stays open until the caller or
												// cancel closes it.
												if (!CommonUtils.isFastDoubleClick()) {
													if (validateInput()) {
														String pass = passwordInput.getValue(timestamp);
														callback.confirm(pass);
													}
												}
												break;
										}
									}
								});
						
						contentView = View.inflate(contextRef.get(), R.layout.dialog_password, null);
						
						TextView hintText = (TextView) contentView.findViewById(R.id.tv_hint);
						passwordInput = (MyEditText) contentView.findViewById(R.id.password);
						passwordInput.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								
								}

							@Override
							public void afterTextChanged(Editable s) {
								if (CommonUtils.isNotSixDigits(passwordInput)) {
									alertView.a(false);
								} else {
									alertView.a(true);
								}
							}

						});

						
						View contentLine = contentView.findViewById(R.id.view_line);
						PasswordInputHelper.setupDefaultPassword(passwordInput);
						// A non-empty hint wins over message. When both are empty, the hint text
						// and the separator line are hidden.
						if (!TextUtils.isEmpty(hint)) {
							hintText.setText(hint);
							contentLine.setVisibility(View.VISIBLE);
						} else if (!TextUtils.isEmpty(message)) {
							hintText.setText(message);
							contentLine.setVisibility(View.VISIBLE);
						} else {
							hintText.setVisibility(View.GONE);
							contentLine.setVisibility(View.GONE);
						}
						
						alertView.a(contentView);
						alertView.show();
						
						// Straight after show, a synthetic ACTION_UP at (0,0) is fed to the input,
						// as if it had been tapped.
						passwordInput.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), 
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					}
				}, null, null);
		
		// Shown while the request is pending; the response callback hides it.
		if(contextRef.get() instanceof IAPRootActivity) {
			((IAPRootActivity) contextRef.get()).showMaskDialog();
		}
	}
	
	/**
	 * Each step checks for null first, so repeated calls do nothing more. The input is released
	 * through onDestroy.
	 */
	public void dismiss() {
		if(alertView != null) {
			alertView.dismiss();
		}
		if(contextRef != null && contextRef.get() != null) {
			contextRef.clear();
			contextRef = null;
		}
		if(passwordInput != null){
			passwordInput.onDestroy();
			passwordInput = null;
		}
	}
	
	/**
	 * Returns true only when passwordType is 0 or 1 and the input is neither empty nor caught by
	 * isNotSixDigits. On a failure, a notice names the problem, and pressing its button calls
	 * alertView.show to bring the password dialog back.
	 */
	private boolean validateInput() {
		boolean flag = false;
		switch (passwordType) {
			case 0: // 卡密码
				if (CommonUtils.hasNoContentType(passwordInput)) {
					new AlertView("提示", "卡密码不能为空", null, new String[] { "确定" }, null, contextRef.get(), 
						AlertView.Style.Alert, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {// 点击某一项的监听器
								alertView.show();
							}
						}).show();
					
				} else if (CommonUtils.isNotSixDigits(passwordInput)) {
					new AlertView("提示", "卡密码不能少于六位", null, new String[] { "确定" }, null, contextRef.get(),
						AlertView.Style.Alert, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {// 点击某一项的监听器
								alertView.show();
							}
						}).show();
					
				} else {
					flag = true;
				}
				break;
				
			case 1: // 支付密码
				if (CommonUtils.hasNoContentType(passwordInput)) {
					new AlertView("提示", "支付密码不能为空", null, new String[] { "确定" }, null, contextRef.get(),
						AlertView.Style.Alert, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {// 点击某一项的监听器
								alertView.show();
							}
						}).show();
					
				} else if (CommonUtils.isNotSixDigits(passwordInput)) {
					new AlertView("提示", "支付密码不能少于六位", null, new String[] { "确定" }, null, contextRef.get(), 
						AlertView.Style.Alert, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {// 点击某一项的监听器
								alertView.show();
							}
						}).show();
					
				} else {
					flag = true;
				}
				break;
		}
		return flag;
	}
	
	/**
	 * confirm receives the value built from the input and the server timestamp. cancel is called
	 * when the cancel button is pressed, just before the dialog is dismissed.
	 */
	public interface PasswordCallback {
		public void confirm(String pass);
		public void cancel();
	}
}
