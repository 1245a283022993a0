/*
 * Lets a signed-in user change their mobile number, either by requesting an SMS code or by
 * submitting the form. Submitting chains three server calls, each started from the previous one's
 * callback: fetch a timestamp (1033), send the new number with a password value derived from that
 * timestamp (1006), then confirm with the SMS code (1007). After the last call it updates the
 * cached user's mobile, stores an encrypted copy under "UserName", broadcasts a logout action and
 * opens the home screen 1.5 seconds later. Requesting a code (1003) starts a 60-second countdown
 * on the code label, driven by a timer task that posts label updates through a Handler.
 */
package com.melvitix.iap.ui.updatephone;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.iap.view.XEditText;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.powerenter.PEEditText;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 修改手机号界面
 */
public class UpdatePhoneActivity extends IAPRootActivity implements
        View.OnClickListener {

    private XEditText phoneEdit;
    private PEEditText pwdEdit;
    private Button submitButton;
    private TextWatcher watcher;
    private TextView verifyCodeText;
    private EditText verifyCodeEdit;
    /**
     * Created only after the confirmation call returns, and used once to delay the jump to the
     * home screen.
     */
    private Timer redirectTimer;
    /**
     * Lives for the whole activity and is shared by every countdown; onDestroy cancels it, and a
     * cancelled Timer accepts no more tasks.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Holds the most recent countdown task so stopCountdown can cancel it and reset the label.
     */
    private TimerTask countdownTask;

    /**
     * 修改手机号
     */
    private void updatePhone(String timestamp) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("NewMobile", phoneEdit.getText().toString().trim());
        // The password value depends on the server timestamp, so this method must only be called
        // with the value read in fetchTimestamp's callback.
        params.put("AccPin", pwdEdit.getValue(timestamp));
        params.put("UserType", UserManager.getInstance().getUser().getUserType());
        maskDialog.show();
        // The confirmation request is sent from this callback, so the SMS code is only checked
        // after the change request has been answered.
        ApiRequest.postRequest(this, "1006", Integer.valueOf(0), params, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                //修改手机号完成鉴权
                Map<String, String> params = new HashMap<>();
                params.put("UserId", UserManager.getInstance().getUser().getUserId());
                params.put("Mobile", phoneEdit.getText().toString().trim());
                // This is the code sent by sendVerifyCode; the number sent here is read from the
                // field again, so it must still match the number the code was sent to.
                params.put("VerificationCode", verifyCodeEdit.getText().toString().trim());
                maskDialog.show();
                ApiRequest.postRequest(UpdatePhoneActivity.this, "1007", Integer.valueOf(0), params, new JsonCallback() {
                    @Override
                    public void execute(JSONObject data) {
                        ToastUtils.showLongToast(UpdatePhoneActivity.this, "修改成功");
                        UserBean userBean = UserManager.getInstance().getUser();
                        // The mobile is set on the bean returned by UserManager, and the line
                        // below encrypts that value for local storage under the "UserName" key.
                        userBean.setMobile(phoneEdit.getText().toString().trim());
                        Logger.t("TAG").e(UserManager.getInstance().getUser().getUserName());
                        GestureSettingHelper.putString(UpdatePhoneActivity.this, "UserName", DesCipher.encrypt(userBean.getMobile())); //保存加密后的用户名
                        // The action string is the package name plus a fixed suffix, so only
                        // receivers registered for that exact string receive it, and
                        // LocalBroadcastManager keeps it inside this app.
                        Intent i = new Intent(getPackageName() + ":android.intent.action.logout");
                        LocalBroadcastManager.getInstance(UpdatePhoneActivity.this).sendBroadcast(i);
                        // Passing true makes the timer thread a daemon, so it does not keep the
                        // process alive.
                        redirectTimer = new Timer(true);

                        // After 1500 ms the timer thread opens HomeActivity and finishes this
                        // screen, which leaves the success toast on screen for that time.
                        redirectTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(UpdatePhoneActivity.this, HomeActivity.class);
                                startPageActivity(intent);
                                finishWithAnimation();
                            }
                        }, 1500);

                    }
                }, null, maskDialog);
            }
        }, null, maskDialog);
    }


    /**
     * 获取时间戳
     */
    private void fetchTimestamp() {
        maskDialog.show();
        // No parameters are sent; if the reply lacks "Timestamp", getString throws JSONException
        // and updatePhone is never called.
        ApiRequest.postRequest(this, "1033", Integer.valueOf(0), null,
                new JsonCallback() {
            @Override
            public void execute(JSONObject data) throws JSONException {
                String timestamp = data.getString("Timestamp");
                updatePhone(timestamp);
            }
        }, null, maskDialog);
    }

    /**
     * 获取短信验证码
     */
    private void sendVerifyCode() {
        Map<String, String> params = new HashMap<>();
        // The number is sent as typed, trimmed, without the format check that the submit path
        // applies.
        params.put("Mobile", phoneEdit.getText().toString().trim());
        params.put("Type", "904");
        maskDialog.show();
        ApiRequest.postRequest(this, "1003", Integer.valueOf(0), params, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                DialogUtils.showMessage(UpdatePhoneActivity.this, "短信验证码已发送至您的手机");
                // The countdown starts only in the success callback, so the label stays clickable
                // until the server has answered.
                startCountdown();
            }
        }, null, maskDialog);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_update_phone;
    }

    @Override
    protected void initTitleBar() {
        TitleBarView titleBarView = getTitleBar();
        titleBarView.setCenterTitleText("手机号修改");
        titleBarView.hideRightButton();
        titleBarView.hideBottomLine();
        titleBarView.setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(UpdatePhoneActivity.this);
            }
        });
    }

    /**
     * Each call schedules a new task on the shared timer, running immediately and then every 1000
     * ms; the label is made unclickable first so a second request cannot start during the
     * countdown.
     */
    protected void startCountdown() {
        verifyCodeText.setClickable(false);
        countdownTask = new CountdownTask();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void initData() {
        phoneEdit = (XEditText) findViewById(R.id.et_phone);
        pwdEdit = (PEEditText) findViewById(R.id.et_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeText = (TextView) findViewById(R.id.tv_verify_code);
        verifyCodeText.setOnClickListener(this);
        PasswordInputHelper.setupPlainPassword(pwdEdit, 20);
        // A single watcher is attached to all three fields, so editing any one of them
        // re-evaluates all three.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is made clickable only when the password length passes, the phone number
                // is valid and the code is valid; any failure switches it to the disabled image
                // and makes it unclickable.
                if (!CommonUtils.isPasswordLengthInvalid(pwdEdit)
                        && CommonUtils.isPhoneValid(phoneEdit.getText().toString().trim())
                        && CardNoValidator.isVerifyCodeValid(verifyCodeEdit.getText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                }
            }
        };

        pwdEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
        verifyCodeEdit.addTextChangedListener(watcher);
        submitButton.setOnClickListener(this);
    }

    /**
     * Does nothing if no countdown has been started; otherwise it cancels the task and restores
     * the label text and clickability.
     */
    protected void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            verifyCodeText.setClickable(true);
            verifyCodeText.setText("获取验证码");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verify_code:
                sendVerifyCode();
                break;
            case R.id.btn_submit:
                // The builder checks the number, password and code again at submit time,
                // independently of the watcher.
                FormValidator validator = new FormValidator.Builder(this)
                        .checkMobile(phoneEdit)
                        .checkLoginPassword(pwdEdit)
                        .checkVerifyCode(verifyCodeEdit)
                        .build();
                // The double-click check runs first, so on a fast second tap the validator is not
                // consulted and no request is sent.
                if (!CommonUtils.isFastDoubleClick() && validator.isValid()) {
                    fetchTimestamp();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the shared timer drops any countdown task still pending; the null check
        // covers pwdEdit when initData has not run.
        countdownTimer.cancel();
        if (pwdEdit != null)
            pwdEdit.onDestroy();
    }

    /**
     * Inner class, so it can reach the activity's label and stopCountdown; the timer thread runs
     * run() and the UI changes are posted through the Handler.
     */
    public class CountdownTask extends TimerTask {
        /**
         * A Handler created with no arguments binds to the looper of the thread that constructs
         * the task, and label updates run on that looper.
         */
        final Handler handler = new Handler();
        int secondsLeft = 60;

        @Override
        public void run() {
            // Trace: the first run drops 60 to 59 and shows "59s"; the run one second after "1s"
            // is shown finds 1 and posts stopCountdown, so the label counts 59 to 1 before
            // resetting.
            if (secondsLeft <= 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCountdown();
                    }
                });

            } else {
                secondsLeft--;
                // A final copy is needed because the posted Runnable may run after secondsLeft has
                // changed again.
                final int seconds = secondsLeft;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeText.setText(seconds + "s");
                    }
                });
            }
        }
    }
}
