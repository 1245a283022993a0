/*
 * Last step of the login-password reset: it collects the new password twice in PEEditText fields,
 * checks them locally, then makes two chained server calls. Request "1033" returns a Timestamp,
 * and newPwdEditText.getValue turns it into the AccPin value. Request "1057" sends that value with
 * the mobile from the ReqLoginPwdResetBean received in "reqParam". On success it updates the
 * gesture preferences, then after 1500 ms either closes every registered page or opens
 * LoginActivity first, depending on AppConfig.loggedIn.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.zyt.mobile.R;

import com.melvitix.framework.view.LoadingDialog;
import com.melvitix.iap.bean.ReqLoginPwdResetBean;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.powerenter.PEEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录密码重置 - 新密码输入页面
 */
public class LoginPwdResetCfmActivity extends IAPRootActivity implements View.OnClickListener {

    private PEEditText newPwdEditText;
    private PEEditText confirmPwdEditText;
    private Button submitButton;

    private ReqLoginPwdResetBean resetRequest;
    private TextWatcher inputWatcher;
    
    /**
     * Created only by exitToLogin and null until then; onDestroy cancels and clears it.
     */
    private Timer timer;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_loginpwd_reset_cfm;
    }

    @Override
    protected void initTitleBar() {
        // Registers the page with the same ActivityUtils instance that exitToLogin later asks to
        // finish all activities.
        ActivityUtils.getInstance().addActivity(this);
        TitleBarView ttb = getTitleBar();
        ttb.setCenterTitleText("登录密码重置");
        ttb.showLeftDrawable();
        ttb.hideRightDrawable();
        ttb.setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(LoginPwdResetCfmActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        // The bean from LoginPwdResetAuthActivity carries the mobile that submitReset sends.
        resetRequest = (ReqLoginPwdResetBean) getIntent().getExtras().getSerializable("reqParam");
        newPwdEditText = (PEEditText) findViewById(R.id.et_new_pwd);
        PasswordInputHelper.setupPassword(newPwdEditText, 20);

        confirmPwdEditText = (PEEditText) findViewById(R.id.et_confirm_pwd);
        PasswordInputHelper.setupPassword(confirmPwdEditText, 20);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // Shared by both fields: the button is enabled only when neither field fails
        // CommonUtils.isPasswordLengthInvalid, so a change in one re-checks both.
        inputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtils.isPasswordLengthInvalid(newPwdEditText)
                        || CommonUtils.isPasswordLengthInvalid(confirmPwdEditText)) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                }
            }
        };
        newPwdEditText.addTextChangedListener(inputWatcher);
        confirmPwdEditText.addTextChangedListener(inputWatcher);

    }

    /**
     * 提交数据给后台
     */
    private void submitReset() {
        // A fresh LoadingDialog created with 60*1000 (60000) replaces maskDialog. The same
        // instance is shown before each of the two requests and passed to both.
        maskDialog = LoadingDialog.create(this, 60*1000, null);
        maskDialog.show();
        // The first call sends no parameters. Its reply is used only for the Timestamp, which must
        // be in hand before the password value can be built.
        ApiRequest.postRequest(this, "1033", Integer.valueOf(0), null,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject result) throws JSONException {
                        String timestamp = result.getString("Timestamp");

                        Map<String, String> requestParam = new HashMap<String, String>();
                        requestParam.put("Mobile", resetRequest.getMobile());
                        // The new password goes out only as getValue(timestamp), so it depends on
                        // the reply above; the confirmation field's value is not sent.
                        requestParam.put("AccPin", newPwdEditText.getValue(timestamp));

                        maskDialog.show();
                        // Chained inside the first callback, so "1057" runs only after "1033"
                        // succeeds. A failure at either step shows the server message read through
                        // ApiRequest.respMsgKey, and the flow stops there.
                        ApiRequest.postRequest(LoginPwdResetCfmActivity.this, "1057", Integer.valueOf(0), requestParam,
                                new JsonCallback() {
                                    @Override
                                    public void execute(JSONObject result) {
                                        ToastUtils.showLongToast(LoginPwdResetCfmActivity.this, "登录密码重置成功");
                                        // After a successful reset, fingerprint and gesture login
                                        // are both stored as "false|<userId>" through DesCipher,
                                        // which switches them off for the user this phone stores.
                                        GestureSettingHelper.putPreference(LoginPwdResetCfmActivity.this, "startFinger", DesCipher.encrypt("false|" + DesCipher.decrypt(GestureSettingHelper.getString(LoginPwdResetCfmActivity.this, "UserId", DesCipher.encrypt("")))));
                                        GestureSettingHelper.putPreference(LoginPwdResetCfmActivity.this, "startGesture", DesCipher.encrypt("false|" + DesCipher.decrypt(GestureSettingHelper.getString(LoginPwdResetCfmActivity.this, "UserId", DesCipher.encrypt("")))));
                                        // Runs after both preferences are written; the exit itself
                                        // is delayed.
                                        exitToLogin();
                                    }

                                }, new JsonCallback() {
                            @Override
                            public void execute(JSONObject result) {
                                DialogUtils.showMessage(LoginPwdResetCfmActivity.this, result.optString(ApiRequest.respMsgKey));
                            }

                        }, maskDialog);
                    }

                }, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                DialogUtils.showMessage(LoginPwdResetCfmActivity.this, result.optString(ApiRequest.respMsgKey));
            }

        }, maskDialog);
    }
    
    private void exitToLogin() {
        // A daemon Timer (true), so its thread does not keep the process alive. The single task
        // runs once after 1500 ms, on the Timer's thread rather than the main thread.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // When already logged in, all registered pages are simply closed. Otherwise
                // LoginActivity is started first and the registered pages are closed after it.
                if (AppConfig.loggedIn) {
                    ActivityUtils.getInstance().finishAllActivities();
                } else {
                    Intent intent = new Intent(LoginPwdResetCfmActivity.this, LoginActivity.class);
                    ActivityUtils.startActivity(LoginPwdResetCfmActivity.this, intent);
                    ActivityUtils.getInstance().finishAllActivities();
                }
            }

        }, 1500);
    }

    /**
     * 检验输入项
     *
     * @return false表示验证失败，true表示验证成功
     */
    private boolean validateInputs() {
        // A true result from validatePassword means the check failed, so the method returns false
        // at once. Its second argument is 0 for the new password and 3 for the confirmation below.
        if (PasswordInputHelper.validatePassword(this, 0, newPwdEditText)) {
            return false;
        }

        // Only content types 3, 5 and 7 reported by the new-password field are accepted; any other
        // value shows the password_input_error string.
        if (newPwdEditText.getContentType() != 3
                && newPwdEditText.getContentType() != 5
                && newPwdEditText.getContentType() != 7) {
            DialogUtils.showMessage(this, getString(R.string.password_input_error));
            return false;
        }

        if (PasswordInputHelper.validatePassword(this, 3, confirmPwdEditText)) {
            return false;
        }

        // The two fields are compared by getHash rather than by their text. Any difference shows
        // the mismatch message.
        if (!newPwdEditText.getHash().equals(confirmPwdEditText.getHash())) {
            DialogUtils.showMessage(this, "两次输入的密码不一致，请重新输入");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (validateInputs()) {
                    submitReset();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then each PEEditText gets its own onDestroy. The null checks
        // cover a page destroyed before initData ran.
        super.onDestroy();

        if (null != newPwdEditText) {
            newPwdEditText.onDestroy();
        }

        if (null != confirmPwdEditText) {
            confirmPwdEditText.onDestroy();
        }

        // Cancelling drops a pending exit: if the page is destroyed within 1500 ms of a successful
        // reset, the exit task never runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
