/*
 * Handles the first step of setting a payment password. Once six characters are typed, it opens
 * PayPwdSettingCfmActivity and passes only the input's hash as "PreHash". This screen stays
 * underneath, registered with EventBus, and finishes when the confirm screen posts
 * PayPwdPreFinishEvent after a successful save. Registration happens in onStart and is removed in
 * onDestroy.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.singleton.PayPwdPreFinishEvent;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.view.MyEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付密码
 */
public class PayPwdSettingPreActivity extends IAPRootActivity {

	private MyEditText passwordInput;
	private TextView tipsView;

	@Override
	protected boolean skipEnterAnimation() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_paypwd_setting;
	}

	@Override
	protected void initTitleBar() {
		ActivityUtils.getInstance().addActivity(PayPwdSettingPreActivity.this);
		this.getTitleBar().setLeftDrawableOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.finishActivity(PayPwdSettingPreActivity.this);
					}
				});
		this.getTitleBar().showBackButton();
		this.getTitleBar().setCenterTitleText("支付密码设置");
		this.getTitleBar().hideRightButton();
	}

	@Override
	protected void initData() {
		this.tipsView = (TextView) this.findViewById(R.id.tv_tips);
		this.passwordInput = (MyEditText) this.findViewById(R.id.password);

		this.tipsView.setText("请输入6位支付密码");
		PasswordInputHelper.setupCloseOnMaxPassword(this.passwordInput);

		this.passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A confirm screen is started each time the length becomes six. For example,
				// deleting the sixth character and typing it again launches another one.
				if (s.length() == 6) {
					Intent intent = new Intent(PayPwdSettingPreActivity.this, PayPwdSettingCfmActivity.class);
					intent.putExtra("PreHash", PayPwdSettingPreActivity.this.passwordInput.getHash());
					ActivityUtils.startActivity(PayPwdSettingPreActivity.this, intent);
				}
			}
		});
		// Delivers the same synthetic ACTION_UP at (0,0) as the confirm screen, acting as a tap on
		// the input.
		this.passwordInput.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Override
	protected void onDestroy() {
		if (null != this.passwordInput) {
			this.passwordInput.onDestroy();
			this.passwordInput = null;
		}
		// Unregistering in onDestroy rather than onStop keeps the subscription alive while the
		// confirm screen covers this one, so the finish event still arrives.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread even though the confirm screen posts the event from its Timer
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPayPwdPreFinishEvent(PayPwdPreFinishEvent event) {
		this.finishWithAnimation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again when returning from the confirm page
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
}
