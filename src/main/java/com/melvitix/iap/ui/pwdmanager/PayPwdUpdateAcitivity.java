/*
 * Changes an existing payment password using three fields: current, new and confirm. A shared
 * watcher makes the submit button clickable only while CommonUtils.isNotSixDigits is false for all
 * three. A click that is not a fast double click runs validateInputs. If that passes,
 * requestUpdate fetches a server timestamp with "1033" and sends the old and new values, both
 * encoded with that timestamp, through "1008". Success shows a toast and finishes the screen.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.powerenter.PEEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码修改页面
 */
public class PayPwdUpdateAcitivity extends IAPRootActivity implements View.OnClickListener {

	/**
	 * controls
	 */
	private PEEditText oldPwdInput;
	private PEEditText newPwdInput;
	private PEEditText confirmPwdInput;
	private Button submitButton;

	/**
	 * A single watcher is attached to all three fields, so editing any one of them re-evaluates
	 * the button against all three.
	 */
	private TextWatcher pwdWatcher;

	/**
	 * The timestamp from "1033" is fetched first because both encoded values depend on it, and the
	 * same timestamp is used for old and new.
	 */
	private void requestUpdate() {
		this.maskDialog.show();
		// Like the "1008" call, this request is given maskDialog.
		ApiRequest.postRequest(this, "1033", 0, null, new JsonCallback() {
			@Override
			public void execute(JSONObject result) throws JSONException {
				String timestamp = result.getString("Timestamp");

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("UserId", UserManager.getInstance().getUser().getUserId());
				params.put("OldAccPin", PayPwdUpdateAcitivity.this.oldPwdInput.getValue(timestamp));
				params.put("NewAccPin", PayPwdUpdateAcitivity.this.newPwdInput.getValue(timestamp));
				params.put("AccPinType", "3");

				// The mask is shown again before the nested request, which receives the same
				// maskDialog as the outer one.
				PayPwdUpdateAcitivity.this.maskDialog.show();
				ApiRequest.postRequest(PayPwdUpdateAcitivity.this, "1008", 0, params, new JsonCallback() {
					@Override
					public void execute(JSONObject result) {
						ToastUtils.showLongToast(PayPwdUpdateAcitivity.this, "支付密码修改成功");
						PayPwdUpdateAcitivity.this.finishWithAnimation();
					}
				}, null, PayPwdUpdateAcitivity.this.maskDialog);
			}
		}, null, this.maskDialog);
	}

	/**
	 * Returns true only when every check passes. The first failing check shows its message and the
	 * method falls through to return false. The empty checks trim the text first, so input made
	 * only of whitespace counts as empty.
	 */
	private boolean validateInputs() {
		if (TextUtils.isEmpty(this.oldPwdInput.getText().toString().trim())) {
			DialogUtils.showMessage(PayPwdUpdateAcitivity.this, "请输入当前支付密码");
		} else if (TextUtils.isEmpty(this.newPwdInput.getText().toString().trim())) {
			DialogUtils.showMessage(PayPwdUpdateAcitivity.this,
					"请输入新支付密码");
		} else if (TextUtils.isEmpty(this.confirmPwdInput.getText().toString().trim())) {
			DialogUtils.showMessage(PayPwdUpdateAcitivity.this,
					"请确认新支付密码");
		} else if (PasswordInputHelper.validatePassword(this, 6, this.oldPwdInput)
				|| PasswordInputHelper.validatePassword(this, 7, this.newPwdInput)
				|| PasswordInputHelper.validatePassword(this, 8, this.confirmPwdInput)) {

		} else if (!this.newPwdInput.getHash().equals(this.confirmPwdInput.getHash())) {
			// Reached only when none of the validatePassword calls returned true. Those calls
			// short-circuit left to right with codes 6, 7 and 8, and a true result returns false
			// without any message from this method. New and confirm are compared by hash, not by
			// text.
			DialogUtils.showMessage(PayPwdUpdateAcitivity.this,
					"新支付密码与确认支付密码不一致，请重新输入");
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected boolean skipEnterAnimation() {
		return false;
	}

	/**
	 * Get layout id.
	 *
	 * @return layout id
	 */
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_paypwd_update;
	}

	/**
	 * Initialize title bar.
	 */
	@Override
	protected void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		titleBar.setCenterTitleText("支付密码修改");
		titleBar.showBackButton();
		titleBar.hideRightButton();
		titleBar.setLeftDrawableOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(PayPwdUpdateAcitivity.this);
			}
		});
	}

	/**
	 * Initialize data.
	 */
	@Override
	protected void initData() {
		oldPwdInput = (PEEditText) findViewById(R.id.et_default_pwd);
		PasswordInputHelper.setupPassword(oldPwdInput, 6);
		newPwdInput = (PEEditText) findViewById(R.id.et_new_pwd);
		PasswordInputHelper.setupPassword(newPwdInput, 6);
		confirmPwdInput = (PEEditText) findViewById(R.id.et_confirm_pwd);
		PasswordInputHelper.setupPassword(confirmPwdInput, 6);
		this.submitButton = (Button) findViewById(R.id.btn_submit);
		this.submitButton.setOnClickListener(this);
		pwdWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is disabled if any field fails. For example, with the current and new
				// fields complete but only five digits in confirm, it stays unclickable with the
				// disabled background.
				if (CommonUtils.isNotSixDigits(confirmPwdInput) || CommonUtils.isNotSixDigits(oldPwdInput)
						|| CommonUtils.isNotSixDigits(newPwdInput)) {
					submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
					submitButton.setClickable(false);
				} else {
					submitButton.setBackgroundResource(R.drawable.ic_login_submit);
					submitButton.setClickable(true);
				}
			}
		};
		confirmPwdInput.addTextChangedListener(pwdWatcher);
		oldPwdInput.addTextChangedListener(pwdWatcher);
		newPwdInput.addTextChangedListener(pwdWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// Taps that isFastDoubleClick reports as repeats are ignored, so one burst of taps
				// does not send duplicate requests.
				if (!CommonUtils.isFastDoubleClick()) {
					if (validateInputs()) {
						this.requestUpdate();
					}
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each input's onDestroy runs after the superclass's. The null checks cover the case where
		// the screen is destroyed before initData has assigned the fields.
		if (this.oldPwdInput != null) this.oldPwdInput.onDestroy();
		if (this.newPwdInput != null) this.newPwdInput.onDestroy();
		if (this.confirmPwdInput != null) this.confirmPwdInput.onDestroy();
	}
}
