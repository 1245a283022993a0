/*
 * Handles the second step of setting a payment password. The user re-enters six characters, and
 * when their hash matches the "PreHash" extra from the first step, the screen asks request "1033"
 * for a server timestamp and sends the password, encoded with it, through request "1022". On
 * success it flags the cached user as having a payment password, sends a local refresh broadcast
 * and shows a message. Three seconds later it posts PayPwdPreFinishEvent, which closes the
 * first-step screen, and finishes itself. onDestroy cancels that timer and releases the input.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.singleton.PayPwdPreFinishEvent;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.MyEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码
 */
public class PayPwdSettingCfmActivity extends IAPRootActivity {

	private MyEditText passwordInput;
	private TextView tipsView;
	private Timer timer;

	/**
	 * Hash of the password typed on the first screen, compared with the current input's hash so
	 * the plain text is never passed between screens.
	 */
	private String preHash;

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
		ActivityUtils.getInstance().addActivity(PayPwdSettingCfmActivity.this);
		this.getTitleBar().setLeftDrawableOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.finishActivity(PayPwdSettingCfmActivity.this);
					}
				});
		this.getTitleBar().showBackButton();
		this.getTitleBar().setCenterTitleText("支付密码设置");
		this.getTitleBar().hideRightButton();

		// If the extra is absent, preHash stays null, and equals(null) is false, so every
		// six-character entry ends in the mismatch message.
		this.preHash = this.getIntent().getStringExtra("PreHash");
	}

	@Override
	protected void initData() {
		this.tipsView = (TextView) this.findViewById(R.id.tv_tips);
		this.passwordInput = (MyEditText) this.findViewById(R.id.password);

		this.tipsView.setText("请输入新支付密码");
		PasswordInputHelper.setupCloseOnMaxPassword(this.passwordInput);

		this.passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the moment the text reaches exactly six characters triggers a check.
				// Deleting back to five does nothing, and retyping the sixth character checks
				// again.
				if (s.length() == 6) {
					if (PayPwdSettingCfmActivity.this.passwordInput.getHash().equals(PayPwdSettingCfmActivity.this.preHash)) {
						PayPwdSettingCfmActivity.this.requestTimestamp();
					} else {
						DialogUtils.showMessage(PayPwdSettingCfmActivity.this, "两次输入的支付密码不一致，请重新输入");
					}
				}
			}
		});
		// Sends a synthetic ACTION_UP at (0,0) straight to the input's onTouchEvent, so the field
		// handles a tap without the user touching it.
		this.passwordInput.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * The password can only be encoded once the server timestamp is known, so setPayPassword is
	 * called solely from this callback.
	 */
	private void requestTimestamp() {
		this.maskDialog.show();
		ApiRequest.postRequest(this, "1033", 0, null, new JsonCallback() {
			@Override
			public void execute(JSONObject result) throws JSONException {
				String timestamp = result.getString("Timestamp");
				setPayPassword(timestamp);
			}
		}, null, maskDialog);
	}

	private void setPayPassword(String timestamp) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserId", UserManager.getInstance().getUser().getUserId());
		param.put("AccPinType", "3");
		// AccPin is produced by the input from the server timestamp rather than taken as raw text.
		// AccPinType "3" is the same type code the update screen sends.
		param.put("AccPin", this.passwordInput.getValue(timestamp));

		this.maskDialog.show();
		ApiRequest.postRequest(PayPwdSettingCfmActivity.this, "1022", 0, param, new JsonCallback() {
			@Override
			public void execute(JSONObject result) {
				// The cached user is flagged before the refresh broadcast, so any receiver reading
				// UserManager already sees the new value.
				UserManager.getInstance().getUser().setPayPinFlag("1");
				//设置了支付密码，发广播通知刷新
				Intent intent = new Intent(getPackageName() + ":android.intent.action.refresh.second");
				LocalBroadcastManager.getInstance(PayPwdSettingCfmActivity.this).sendBroadcast(intent);
				DialogUtils.showMessage(PayPwdSettingCfmActivity.this, "支付密码设置成功");
				// The timer runs as a daemon thread, and the 3000 ms delay leaves the success
				// message visible before closing. run() executes on the timer thread, so the
				// subscriber on the first screen gets the event through ThreadMode.MAIN.
				timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						EventBus.getDefault().post(PayPwdPreFinishEvent.getInstance());
						PayPwdSettingCfmActivity.this.finishWithAnimation();
					}
				}, 3 * 1000);
			}
		}, null, this.maskDialog);
	}

	@Override
	protected void onDestroy() {
		if (null != this.passwordInput) {
			this.passwordInput.onDestroy();
			this.passwordInput = null;
		}
		// Cancelling here stops a close that is still pending when the screen is destroyed early,
		// for example by the back button within the three seconds.
		if (null != this.timer) {
			this.timer.cancel();
			this.timer = null;
		}
		super.onDestroy();
	}
}
