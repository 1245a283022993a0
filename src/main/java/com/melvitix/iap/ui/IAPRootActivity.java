/*
 * Base activity for the screens below. onCreate builds a shared frame of a title bar and a root
 * layout, inflates the subclass's content layout into it and colours the status bar. It then
 * creates a loading mask dialog and calls initTitleBar and initData, in that order. It also links
 * child screens to their callers: startActivityForResult stores one callback, and a child that
 * calls setActivityResultCallback returns result code 101, which onActivityResult passes to that
 * callback. Opening a screen slides it in from the right, and the back key finishes with the
 * reverse slide.
 */
package com.melvitix.iap.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

import com.melvitix.framework.callback.CallBackIntent;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.intf.ActivityInterface;
import com.melvitix.framework.view.LoadingDialog;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.view.TitleBarView;

public abstract class IAPRootActivity extends FragmentActivity implements
		ActivityInterface {
	/**
	 * LOGCAT TAG
	 */
	private static final String TAG = IAPRootActivity.class.getSimpleName();

	/**
	 * Holds one pending result callback; each call to startActivityForResult(Intent,
	 * CallBackIntent) overwrites it, so only the most recent caller is notified.
	 */
	private CallBackIntent resultCallback;
	/**
	 * 标题
	 */
	private TitleBarView titleBar;
	/**
	 * MASK DIALOG
	 */
	protected Dialog maskDialog = null;
	/**
	 * Set true only after maskDialog is built in onCreate and cleared after onDestroy, so
	 * showMaskDialog and hideMaskDialog do nothing outside that span.
	 */
	private boolean dialogReady = false;
	/**
	 * DIALOG TIMEOUT
	 */
	private long timeoutMillis = 60000;
	protected ViewGroup rootLayout;

	/**
	 * On API 19 and 20 the status bar is made translucent and a SystemBarTintManager paints the
	 * colour behind it. On API 21 and up, translucency is cleared, content is laid out under the
	 * bar and the window draws the bar background in the colour. Below API 19 nothing changes.
	 */
	@SuppressWarnings("deprecation")
	private final void applyStatusBarColor(final int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			setTranslucentStatusBar(true);
			com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(
					this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on a copy of the window attributes; the change only
	 * applies once setAttributes writes them back.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatusBar(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void startPageActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.activity_animation_in_from_right,
				R.anim.activity_animation_out_to_left);
	}

	/**
	 * 是否跳过进入动画
	 */
	protected abstract boolean skipEnterAnimation();

	/**
	 * 获得内容区域
	 */
	protected abstract int getContentLayoutId();

	/**
	 * 初始化titlebar
	 */
	protected abstract void initTitleBar();

	/**
	 * 填充数据
	 */
	protected abstract void initData();

	/**
	 * 获取标题
	 */
	public TitleBarView getTitleBar() {
		return titleBar;
	}

	/**
	 * 隐藏MASKDIALOG
	 */
	@Override
	public void hideMaskDialog() {
		Logger.print(this, "hideMaskDialog");

		if (dialogReady && null != maskDialog) {
			maskDialog.dismiss();
		}
	}

	/**
	 * 显示title
	 */
	protected void showTitleBar() {
		titleBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏title
	 */
	protected void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	public void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.activity_animation_in_from_left,
				R.anim.activity_animation_out_to_right);
	}

	public Dialog getMaskDialog() {
		return maskDialog;
	}

	public IAPRootActivity getRootActivity() {
		return this;
	}

	/**
	 * Result code 101 is the code setActivityResultCallback sets, so it reaches the callback
	 * whatever the request code. Otherwise the callback runs only for request code 100 with a
	 * result other than RESULT_CANCELED. Example: a child finishing through
	 * setActivityResultCallback(null) hands the callback an empty Intent, not null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult---requestCode:" + requestCode
				+ "---resultCode:" + resultCode);
		if (101 == resultCode) {

			Logger.debug(TAG, "执行回调先是否为空呢");
			if (resultCallback != null) {
				Logger.debug(TAG, "执行回调");
				resultCallback.onResult(data);
			}

		} else if (100 == requestCode
				&& resultCode != RESULT_CANCELED && resultCallback != null) {

			resultCallback.onResult(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!skipEnterAnimation()) {
			overridePendingTransition(R.anim.activity_animation_in_from_right,
					R.anim.activity_animation_out_to_left);
		}
		// The frame layout must be set before the lookups below; view_root is cast to
		// LinearLayout, so the layout has to keep that type.
		setContentView(R.layout.iap_root);
		rootLayout = (LinearLayout) findViewById(R.id.view_root);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		int layoutId = getContentLayoutId();
		// A non-positive id skips inflation, leaving only the title bar; otherwise the content is
		// appended to rootLayout.
		if (layoutId > 0) {
			getLayoutInflater().inflate(layoutId, rootLayout);
		}
		// Splash, login and auth-check screens get a transparent status bar, with the title bar
		// not fitting system windows. Every other screen gets the configured colour, and
		// DeviceUtils.setStatusBarDarkMode is also called when that colour equals pure white.
		if (layoutId != R.layout.activity_splash
				&& layoutId != R.layout.activity_login
				&& layoutId != R.layout.activity_auth_check) {
			applyStatusBarColor(getResources().getColor(
					R.color.system_bar_status_color));
			if (Color.parseColor("#FFFFFF") == getResources().getColor(
					R.color.system_bar_status_color)) {
				DeviceUtils.setStatusBarDarkMode(this);
			}
		} else {
			ViewCompat.setFitsSystemWindows(titleBar, false);
			applyStatusBarColor(Color.TRANSPARENT);
		}

		// The dialog is built with a 60000 ms timeout before initTitleBar and initData run, so
		// subclasses may call showMaskDialog from those hooks.
		maskDialog = LoadingDialog.create(this, timeoutMillis,
				new LoadingDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(Dialog loadingDialog) {
					}
				});
		dialogReady = true;
		initTitleBar();
		initData();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before the activity is torn down; dialogReady is
		// cleared afterwards.
		if ((null != maskDialog && maskDialog.isShowing())) {
			maskDialog.dismiss();
		}
		super.onDestroy();
		dialogReady = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key-down is consumed here and finishes with the reverse slide, so the default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void setActivityResultCallback(Intent data) {
		if (null == data) {
			this.setResult(101, new Intent());
		} else {
			this.setResult(101, data);
		}
		finish();
	}

	@Override
	public void showMaskDialog() {
		Logger.print(this, "showMaskDialog");

		if (dialogReady && null != maskDialog) {
			maskDialog.show();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, CallBackIntent callback) {
		resultCallback = callback;
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.activity_animation_in_from_right,
				R.anim.activity_animation_out_to_left);
	}
}
