/*
 * Resets the payment password by verifying a card number, its card password, the user's ID number
 * and an SMS code sent to the stored mobile. Tapping the code label requests the code and starts a
 * 60-second countdown on a Timer, whose ticks are posted back through a Handler. Submit is guarded
 * against fast double taps and runs validateInputs. requestPinAndSubmit then fetches a Timestamp,
 * and submitReset sends everything with ResetWay "0". On success it broadcasts the login action
 * and moves to PayPwdSettingPreActivity. On failure the user may retry or switch to
 * PayPwdResetIDModeActivity, which the title bar also opens.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.powerenter.PEEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPwdResetCardModeActivity extends IAPRootActivity implements View.OnClickListener {

    private EditText cardNoEdit;
    /**
     * Secure password field, released and nulled either after a successful reset or in onDestroy,
     * whichever comes first.
     */
    private PEEditText cardPwdEdit;
    private EditText idNoEdit;
    private TextView phoneText;
    private EditText verifyCodeEdit;
    private TextView verifyCodeView;
    private Button submitButton;

    /**
     * One Timer serves the activity's whole life, and each countdown adds a new task to it. After
     * onDestroy cancels it, the Timer accepts no more tasks.
     */
    private Timer countdownTimer = new Timer();
    private TimerTask countdownTask;

    /**
     * Needs the Timestamp from the preceding request, since the card password is read through
     * getValue(timestamp).
     */
    private void submitReset(final String timestamp) {
        //调取接口
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("CardNo", cardNoEdit.getText().toString().trim());
        params.put("AccPin", cardPwdEdit.getValue(timestamp));
        params.put("IdType", "10");
        params.put("IdCode", idNoEdit.getText().toString().trim());
        // The mobile comes from the stored user, not from the screen, which shows it only masked.
        params.put("Mobile", UserManager.getInstance().getUser().getMobile());
        params.put("VerificationCode", verifyCodeEdit.getText().toString().trim());
        params.put("ResetWay", "0");
        maskDialog.show();
        ApiRequest.postRequest(this, "1021", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                // Notifies listeners of the package-prefixed login action that the reset went
                // through. It is sent before the alert, so it does not wait on the user's tap.
                Intent refreshIntentSecond = new Intent(PayPwdResetCardModeActivity.this.getPackageName()+":android.intent.action.login");
                LocalBroadcastManager.getInstance(PayPwdResetCardModeActivity.this).sendBroadcast(refreshIntentSecond);

                AlertView alertView = new AlertView.Builder()
                        .b("重置成功")
                        .a(new String[]{"确定"})
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Nulling the field after releasing it lets onDestroy's null check
                                // skip a second release.
                                if (cardPwdEdit != null) {
                                    cardPwdEdit.onDestroy();
                                    cardPwdEdit = null;
                                }
                                Intent newIntent = new Intent(PayPwdResetCardModeActivity.this, PayPwdSettingPreActivity.class);
                                ActivityUtils.startActivity(PayPwdResetCardModeActivity.this, newIntent);
                                ActivityUtils.finishActivity(PayPwdResetCardModeActivity.this);
                            }
                        })
                        .setStyle(AlertView.Style.Alert)
                        .setContext(PayPwdResetCardModeActivity.this)
                        .build();
                alertView.show();
            }
        }, new JsonCallback() {
            // The second callback shows the alert reading 验证失败 (verification failed) with two
            // choices.
            @Override
            public void execute(JSONObject response) {
                AlertView alertView = new AlertView.Builder()
                        .b("验证失败")
                        .a("再检查一下", "更换验证方式")
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 1 opens the ID-based reset and finishes this screen.
                                // Position 0 keeps this screen and its entered data.
                                if (position == 1) {
                                    Intent newIntent = new Intent(PayPwdResetCardModeActivity.this, PayPwdResetIDModeActivity.class);
                                    ActivityUtils.startActivity(PayPwdResetCardModeActivity.this, newIntent);
                                    ActivityUtils.finishActivity(PayPwdResetCardModeActivity.this);
                                }
                            }
                        })
                        .setStyle(AlertView.Style.Alert)
                        .setContext(PayPwdResetCardModeActivity.this)
                        .build();
                alertView.show();
            }
        }, maskDialog);
    }

    /**
     * Checks fields top to bottom and shows a message only for the first failure, returning true
     * only when every check passes. For example, filled card fields with an empty ID number report
     * only the ID message.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(cardNoEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入中银通卡号");
        } else if (TextUtils.isEmpty(cardPwdEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入卡密码");
        } else if (PasswordInputHelper.validatePassword(this, 9, cardPwdEdit)) {
            // true here means the password was rejected
        } else if (TextUtils.isEmpty(idNoEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入身份证号码");
        } else if (!CardNoValidator.isIdCardValid(idNoEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入正确格式的证件号");
        } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入验证码");
        } else if (!CardNoValidator.isVerifyCodeValid(verifyCodeEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入正确格式的验证码");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sends the code to the stored mobile. The countdown starts only in the success callback, so
     * otherwise the label stays clickable.
     */
    private void sendVerifyCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Mobile", UserManager.getInstance().getUser().getMobile());
        params.put("Type","906");
        maskDialog.show();
        ApiRequest.postRequest(this, "1003", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                DialogUtils.showMessage(PayPwdResetCardModeActivity.this, getResources().getString(R.string.verifycode_has_sended));
                startCountdown();
            }
        }, null, maskDialog);
    }

    /**
     * First step of submission: the request carries no parameters, and only its Timestamp is used,
     * passed on to submitReset.
     */
    private void requestPinAndSubmit() {
        maskDialog.show();
        ApiRequest.postRequest(this, "1033", 0, null, new JsonCallback() {
            @Override
            public void execute(JSONObject response) throws JSONException {
                String timestamp = response.getString("Timestamp");
                //调取接口
                submitReset(timestamp);
            }
        }, null, maskDialog);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_paypwd_reset;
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
                ActivityUtils.finishActivity(PayPwdResetCardModeActivity.this);
            }
        });

        // The right title uses this activity as listener and lands in onClick's tv_right_title
        // case, which swaps to the ID-based reset.
        getTitleBar().setRightTitleText("更换验证方式");
        getTitleBar().setRightTitleTextColor(R.color.black);
        getTitleBar().setRightTitleOnClickListener(this);
    }

    /**
     * Makes the label unclickable so no second code can be requested mid-countdown. With a delay
     * of 0 the first tick, showing 59s, runs at once.
     */
    protected void startCountdown() {
        verifyCodeView.setClickable(false);
        countdownTask = new CountdownTask();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void initData() {
        cardNoEdit = (EditText) findViewById(R.id.et_bank_card);
        cardPwdEdit = (PEEditText) findViewById(R.id.et_bank_card_pwd);
        idNoEdit = (EditText) findViewById(R.id.et_id);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeView = (TextView) findViewById(R.id.tv_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        verifyCodeView.setOnClickListener(this);
        PasswordInputHelper.setupPassword(cardPwdEdit, 6);

        // Only a masked form of the stored mobile is displayed.
        phoneText.setText(CommonUtils.maskSensitive(UserManager.getInstance().getUser().getMobile()));
    }

    /**
     * Reached through the Handler after the last tick. The null check covers a call before any
     * countdown was started.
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
        switch (v.getId()) {
            case R.id.tv_verify_code:
                sendVerifyCode();
                break;
            case R.id.btn_submit:
                if (!CommonUtils.isFastDoubleClick() && validateInputs()) {
                    requestPinAndSubmit();
                }
                break;
            case R.id.tv_right_title:
                // 跳转到身份信息验证的界面
                Intent newIntent = new Intent(PayPwdResetCardModeActivity.this, PayPwdResetIDModeActivity.class);
                ActivityUtils.startActivity(PayPwdResetCardModeActivity.this, newIntent);
                ActivityUtils.finishActivity(PayPwdResetCardModeActivity.this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer stops further ticks once the activity is going away.
        countdownTimer.cancel();
        if (cardPwdEdit != null) {
            cardPwdEdit.onDestroy();
            cardPwdEdit = null;
        }
        super.onDestroy();
    }

    /**
     * 倒计时计数器
     */
    public class CountdownTask extends TimerTask {
        /**
         * Created when the task is constructed, so it posts to the thread that called
         * startCountdown. TimerTask.run itself executes on the Timer's background thread, which
         * must not touch views.
         */
        final Handler handler = new Handler();
        int secondsLeft = 60;

        @Override
        public void run() {
            // Trace: each tick decrements first, so the label runs 59s down to 1s over 59 ticks.
            // The 60th tick, about 59 seconds after start, finds 1 and posts stopCountdown, which
            // cancels the task and restores the label.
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
