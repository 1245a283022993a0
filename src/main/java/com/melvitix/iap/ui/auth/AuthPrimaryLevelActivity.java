/*
 * Collects name, ID number, bank card and mobile number for primary real-name verification and
 * posts them as request "1031". A single TextWatcher is shared by all four fields and makes the
 * submit button clickable only while every field passes its check. The click handler then checks
 * the form again through FormValidator before submitting. The user id comes from the cached user
 * when AppConfig.loggedIn is set, and otherwise from the launching intent's extras read in
 * initData. On success a dialog offers advanced verification or the home screen; on failure the
 * server's message is shown.
 */
package com.melvitix.iap.ui.auth;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.XEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户认证--初级实名认证
 */
public class AuthPrimaryLevelActivity extends IAPRootActivity implements View.OnClickListener {
    private EditText nameEdit;           //姓名输入框
    private XEditText idEdit;             //身份证号输入框
    private XEditText cardEdit;           //银行卡输入框
    private EditText phoneEdit;          //手机号输入框
    private TextView agreeText;          //用户认证协议
    private Button submitButton;         //提交按钮

    /**
     * Filled from the intent only on the not-logged-in path in initData; submitInfo reads it only
     * on that path, but the success dialog forwards it in both cases.
     */
    private String userId;               //用户Id
    private String mobile;               //手机号
    private TextWatcher textWatcher;     //监听输入框状态

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_primary;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(AuthPrimaryLevelActivity.this);
            }
        });
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("初级实名认证");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {
        //未登录
        if (!AppConfig.loggedIn) {
            // Both extras are read only here, so a caller that opens this screen without a login
            // must supply UserId, or the request is sent with a null UserId.
            userId = getIntent().getStringExtra("UserId");
            mobile = getIntent().getStringExtra("Mobile");
        }

        nameEdit = (EditText) findViewById(R.id.et_username);
        idEdit = (XEditText) findViewById(R.id.et_id);
        cardEdit = (XEditText) findViewById(R.id.et_bank_card);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        agreeText = (TextView) findViewById(R.id.tv_agree);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);

        //设置卡号分割符&格式--银行卡号分段显示
        cardEdit.setSeparator(" ");
        // The card field is shown in groups of these sizes with a space between groups. Validation
        // and the request both read getNonSeparatorText, so the spaces are not part of the checked
        // or sent card number.
        cardEdit.setPattern(new int[]{4, 4, 4, 4, 4, 4, 1});

        //监听输入框状态，改变提交按钮的背景色
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit in any of the four fields, and all four checks must pass.
                // An empty name or an invalid phone turns the button grey and non-clickable again.
                // Because of short-circuit evaluation, the later validators are skipped once an
                // earlier one fails.
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())//校验姓名非空
                        && CardNoValidator.isIdCardValid(idEdit.getNonSeparatorText().toString().trim())//校验身份证号
                        && CommonUtils.isBankCardValid(cardEdit.getNonSeparatorText().toString().trim())//校验银行卡号
                        && CommonUtils.isPhoneValid(phoneEdit.getText().toString().trim())) {//校验手机号
                    //按钮可点击
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                }
            }
        };
        // The same watcher instance is registered on every field, so editing any one field
        // re-evaluates the whole form, not just that field.
        cardEdit.addTextChangedListener(textWatcher);
        idEdit.addTextChangedListener(textWatcher);
        nameEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // The validator is built on each click, so it reads the current field contents and
                // applies FormValidator's own rules on top of the watcher's checks.
                FormValidator validator = new FormValidator.Builder(this)
                        .checkIdCard(idEdit)
                        .checkCard(cardEdit, null)
                        .checkName(nameEdit)
                        .checkMobile(phoneEdit)
                        .build();
                // A tap that CommonUtils reports as a fast double click is dropped before
                // validation, so a quick second tap does not start a second submission.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (validator.isValid()) {
                        submitInfo();
                    }
                }
                break;
            case R.id.tv_agree://用户认证协议
                // Opens the agreement through CPJump with the key "authAgreement"; this does not
                // change the submit button state.
                CPJump.askWebAppInfo(this, "authAgreement");
                break;
            default:
                break;
        }
    }

    /**
     * 提交用户信息
     */
    private void submitInfo() {
        Map<String, String> map = new HashMap<>();
        //已登录
        if (AppConfig.loggedIn) {
            map.put("UserId", UserManager.getInstance().getUser().getUserId());
        } else {
            map.put("UserId", userId);
        }
        map.put("UserType", "1");//用户身份
        map.put("Name", nameEdit.getText().toString().trim());//姓名
        map.put("IdType", "10");//证件类型
        // IdCode uses getText rather than getNonSeparatorText; no separator is configured on
        // idEdit here, so the field text is sent as typed, only trimmed.
        map.put("IdCode", idEdit.getText().toString().trim());//证件号码
        map.put("CardNo", cardEdit.getNonSeparatorText().toString().trim());//银行卡号
        map.put("Mobile", phoneEdit.getText().toString().trim());//手机号码
        // The mask dialog is shown before the request and then passed to ApiRequest as its last
        // argument, together with the success and failure callbacks.
        maskDialog.show();
        ApiRequest.postRequest(this, "1031", 0, map, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                //已登录 发送广播
                if (AppConfig.loggedIn) {
                    // The action is the package name plus ":android.intent.action.login". It is
                    // sent through LocalBroadcastManager, so only receivers registered in this app
                    // process for that exact action receive it.
                    Intent intent = new Intent(AuthPrimaryLevelActivity.this.getPackageName() + ":android.intent.action.login");
                    UserBean bean = UserManager.getInstance().getUser();
                    // The cached user bean is updated before the broadcast is sent. Phone and user
                    // name get the same literals sent as UserType and IdType, nickname gets the
                    // submitted name and city gets the ID number, so receivers see the new values.
                    bean.setPhone("1");
                    bean.setNickName(nameEdit.getText().toString().trim());//设置真实姓名
                    bean.setUserName("10");
                    bean.setCity(idEdit.getText().toString().trim());//设置证件号码
                    LocalBroadcastManager.getInstance(AuthPrimaryLevelActivity.this).sendBroadcast(intent);
                }

                new AlertView.Builder()
                        .b("初级实名认证成功")
                        .c("返回首页")
                        .a(new String[]{"高级实名认证"})
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 is the single "高级实名认证" entry in the array passed to
                                // the builder; any other position goes to the home screen.
                                if (position == 0) {//跳转到高级实名认证
                                    Intent intent = new Intent(AuthPrimaryLevelActivity.this, AuthAdvancedLevelActivity.class);
                                    // Forwards the userId field and UserType "1"; the field is
                                    // filled only when the screen was opened without a login.
                                    intent.putExtra("UserId", userId);
                                    intent.putExtra("UserType", "1");
                                    ActivityUtils.startActivity(AuthPrimaryLevelActivity.this, intent);
                                    // This screen is finished in both branches, so back navigation
                                    // from the next screen does not return to the completed form.
                                    ActivityUtils.finishActivity(AuthPrimaryLevelActivity.this);
                                } else {//返回首页
                                    Intent intent = new Intent(AuthPrimaryLevelActivity.this, HomeActivity.class);
                                    ActivityUtils.startActivity(AuthPrimaryLevelActivity.this, intent);
                                    ActivityUtils.finishActivity(AuthPrimaryLevelActivity.this);
                                }
                            }
                        })
                        .setStyle(AlertView.Style.Alert).setContext(AuthPrimaryLevelActivity.this).build().show();

            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                // The failure callback shows the server message stored under
                // ApiRequest.respMsgKey; optString yields an empty string when that key is absent.
                DialogUtils.showMessage(AuthPrimaryLevelActivity.this, response.optString(ApiRequest.respMsgKey));
            }
        }, maskDialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
