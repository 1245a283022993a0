/*
 * First step of the login-password reset: it takes a mobile number, enables the submit button
 * while CommonUtils.isPhoneValid accepts it, and checks it again with FormValidator on tap.
 * Request "1032" then checks the number with the server. The UserType from the reply and the
 * mobile go into a new ReqLoginPwdResetBean, which is passed to LoginPwdResetAuthActivity as
 * "reqParam". A failed request shows the server's message.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.ReqLoginPwdResetBean;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录密码重置 - 输入手机号页面，进行手机号校验 
 *
 */
public class LoginPwdResetPreActivity extends IAPRootActivity implements View.OnClickListener {
	
	private EditText phoneEditText;
	private Button submitButton;
	private TextWatcher inputWatcher;
	
	@Override
	protected boolean skipEnterAnimation() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_loginpwd_reset_pre;
	}

	@Override
	protected void initTitleBar() {
        // Registered with the same ActivityUtils instance as the later reset pages.
        ActivityUtils.getInstance().addActivity(this);
        TitleBarView ttb = getTitleBar();
        ttb.setCenterTitleText("登录密码重置");
        ttb.showLeftDrawable();
        ttb.hideRightDrawable();
        ttb.setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ActivityUtils.finishActivity(LoginPwdResetPreActivity.this);
            }
        });
	}

	@Override
	protected void initData() {
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

		// Re-checks the trimmed text after every change; the button turns grey and unclickable
		// whenever the text fails isPhoneValid.
		inputWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (CommonUtils.isPhoneValid(phoneEditText.getText().toString().trim())) {
					submitButton.setBackgroundResource(R.drawable.ic_login_submit);
					submitButton.setClickable(true);
				} else {
					submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
					submitButton.setClickable(false);
				}
			}
		};
		phoneEditText.addTextChangedListener(inputWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// setOnClickListener leaves the button clickable before any typing, so this
				// FormValidator check still runs for an untouched field.
				if(new FormValidator.Builder(this).checkMobile(phoneEditText).build().isValid()) {
					checkMobile();
				}
				break;
			default:
				break;

		}
		
	}

	/**
	 * 验证输入手机号是否正确
	 */
	private void checkMobile() {
		Map<String, String> requestParam = new HashMap<String, String>();
		// The trimmed number is sent, but the success callback reads the field again, so the bean
		// stores whatever the field holds when the reply arrives.
		requestParam.put("Mobile", phoneEditText.getText().toString().trim());
		
		maskDialog.show();
		ApiRequest.postRequest(this, "1032", Integer.valueOf(0), requestParam,
				new JsonCallback() {
					@Override
					public void execute(JSONObject result) {
						ReqLoginPwdResetBean resetRequest = new ReqLoginPwdResetBean();
						// A missing UserType is neither "1" nor "2", so the next page then hides
						// the ID field and does not require an ID number.
						resetRequest.setUserType(result.optString("UserType"));
						resetRequest.setMobile(phoneEditText.getText().toString().trim());

                        Intent submit = new Intent(LoginPwdResetPreActivity.this, LoginPwdResetAuthActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reqParam", resetRequest);
                        submit.putExtras(bundle);

                        startPageActivity(submit); // 启动下一页面
					}
				}, new JsonCallback() {
					
					@Override
					public void execute(JSONObject result) {
						DialogUtils.showMessage(LoginPwdResetPreActivity.this, result.optString(ApiRequest.respMsgKey));
					}
					
				}, maskDialog);
	}
	
}
