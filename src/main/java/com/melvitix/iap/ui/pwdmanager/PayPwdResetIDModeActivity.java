/*
 * Resets the payment password without a card, using the user's name, ID number and an SMS code.
 * Requesting the code and submitting both first pass a fast-double-tap guard and FormValidator
 * checks. A TextWatcher on the three fields also greys out and disables the submit button until
 * all of them look valid. A successful code request starts the same 60-second countdown as the
 * card-based screen. A successful reset is sent with ResetWay "1" and no password value, then
 * broadcasts the login action and moves on to PayPwdSettingPreActivity.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.iap.view.XEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayPwdResetIDModeActivity extends IAPRootActivity implements View.OnClickListener {

    private EditText userNameEdit;
    private XEditText idNoEdit;
    private TextView phoneText;
    private EditText verifyCodeEdit;
    private TextView verifyCodeView;
    private Button submitButton;

    private Timer countdownTimer = new Timer();
    private TimerTask countdownTask;
    /**
     * One watcher is shared by all three fields, so an edit to any of them re-evaluates the whole
     * form.
     */
    private TextWatcher inputWatcher;

    /**
     * Unlike the card-based screen, this code request also sends the name and ID, and onClick
     * reaches it only after FormValidator accepts both.
     */
    private void sendVerifyCode() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("Mobile", UserManager.getInstance().getUser().getMobile());
        params.put("Type", "906");
        params.put("IdType", "10");
        params.put("IdCode", idNoEdit.getText().toString().trim());
        params.put("Name",userNameEdit.getText().toString().trim());

        maskDialog.show();
        ApiRequest.postRequest(this, "1051", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                DialogUtils.showMessage(PayPwdResetIDModeActivity.this, getResources().getString(R.string.verifycode_has_sended));
                startCountdown();
            }
        }, null, maskDialog);
    }

    /**
     * No Timestamp request comes first here because no password field is sent; onClick has already
     * validated the form.
     */
    private void submitReset() {
        //调取接口
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("IdType", "10");
        params.put("IdCode", idNoEdit.getText().toString().trim());
        params.put("Name",userNameEdit.getText().toString().trim());
        params.put("Mobile", UserManager.getInstance().getUser().getMobile());
        params.put("VerificationCode", verifyCodeEdit.getText().toString().trim());
        params.put("ResetWay", "1");
        maskDialog.show();
        ApiRequest.postRequest(this, "1021", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                // The same package-prefixed login broadcast the card-based reset sends, fired
                // before leaving the screen.
                Intent refreshIntentSecond = new Intent(PayPwdResetIDModeActivity.this.getPackageName()+":android.intent.action.login");
                LocalBroadcastManager.getInstance(PayPwdResetIDModeActivity.this).sendBroadcast(refreshIntentSecond);
                // 跳转到密码设置的界面
                Intent newIntent = new Intent(PayPwdResetIDModeActivity.this, PayPwdSettingPreActivity.class);
                ActivityUtils.startActivity(PayPwdResetIDModeActivity.this, newIntent);
                ActivityUtils.finishActivity(PayPwdResetIDModeActivity.this);
            }
        }, null, maskDialog);

    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_paypwd_reset_idmode;
    }

    @Override
    protected void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        titleBar.setCenterTitleText("支付密码重置");
        titleBar.showLeftDrawable();
        titleBar.hideRightDrawable();
        titleBar.setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(PayPwdResetIDModeActivity.this);
            }
        });
    }

    protected void startCountdown() {
        verifyCodeView.setClickable(false);
        countdownTask = new CountdownTask();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends the countdown. This screen has no secure field to release.
        countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initData() {
        userNameEdit = (EditText) findViewById(R.id.et_user_name);
        idNoEdit = (XEditText) findViewById(R.id.et_id);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeView = (TextView) findViewById(R.id.tv_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        verifyCodeView.setOnClickListener(this);

        phoneText.setText(CommonUtils.maskSensitive(UserManager.getInstance().getUser().getMobile()));

        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Example: a filled name, a valid ID and a well-formed code enable the button;
                // clearing any one of them disables it again. Before the first edit, the button
                // keeps the state set in its layout.
                if (!TextUtils.isEmpty(userNameEdit.getText().toString().trim())
                        && CardNoValidator.isIdCardValid(idNoEdit.getNonSeparatorText().trim())
                        && CardNoValidator.isVerifyCodeValid(verifyCodeEdit.getText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    // setClickable is what blocks or allows taps; the background only signals the
                    // state.
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                }
            }
        };
        userNameEdit.addTextChangedListener(inputWatcher);
        idNoEdit.addTextChangedListener(inputWatcher);
        verifyCodeEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * Restores the code label. The null check covers the case where no countdown has started.
     */
    protected void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            verifyCodeView.setClickable(true);
            verifyCodeView.setText("获取验证码");
        }
    }

    @Override
    public void onClick(View v) {
        // A validator is built per click. The code request checks name and ID, submit also checks
        // the verification code, and other view ids do nothing.
        FormValidator formValidator = null;
        switch (v.getId()) {
            case R.id.tv_verify_code:
                formValidator = new FormValidator.Builder(this)
                        .checkName(userNameEdit)
                        .checkIdCard(idNoEdit)
                        .build();
                // The double-tap check comes first, and the validator runs only when it passes.
                if (!CommonUtils.isFastDoubleClick() && formValidator.isValid()) {
                    sendVerifyCode();
                }
                break;
            case R.id.btn_submit:
                formValidator = new FormValidator.Builder(this)
                        .checkName(userNameEdit)
                        .checkIdCard(idNoEdit)
                        .checkVerifyCode(verifyCodeEdit)
                        .build();
                if (!CommonUtils.isFastDoubleClick() && formValidator.isValid()) {
                    submitReset();
                }
                break;
        }
    }

    /**
     * 倒计时计数器
     */
    public class CountdownTask extends TimerTask {
        /**
         * Same countdown as the card-based screen: the label runs 59s down to 1s, then the 60th
         * tick, about 59 seconds in, posts stopCountdown. The Handler posts to the thread that
         * built the task.
         */
        final Handler handler = new Handler();
        int secondsLeft = 60;

        @Override
        public void run() {
            if (secondsLeft <= 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCountdown();
                    }
                });
            } else {
                secondsLeft--;
                final int remaining = secondsLeft;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeView.setText(remaining + "s");
                    }
                });
            }
        }
    }
}
