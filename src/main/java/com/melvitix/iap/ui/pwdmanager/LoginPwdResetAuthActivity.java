/*
 * Second step of the login-password reset. It shows the masked mobile number, requests an SMS code
 * and, for user types "1" and "2", also asks for an ID card number before posting to request
 * "1050". The ReqLoginPwdResetBean arrives in the "reqParam" extra set by
 * LoginPwdResetPreActivity. After a successful reply it is filled with the code and ID and passed
 * to LoginPwdResetCfmActivity under the same key. One Timer runs a CountdownTask that keeps the
 * code link disabled while it counts down, and one TextWatcher on both fields keeps the submit
 * button's look and clickability in step with the input.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.ReqLoginPwdResetBean;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登录密码重置 - 短信验证及身份证号验证页面
 */
public class LoginPwdResetAuthActivity extends IAPRootActivity implements View.OnClickListener {

    private EditText idEditText;
    /**
     * Wraps the ID card field. Its visibility is set once in bindViews and read back by the text
     * watcher to decide whether the ID number is required.
     */
    private LinearLayout idLayout;
    private EditText verifyCodeEditText;
    private TextView mobileTextView;
    private TextView verifyCodeTextView;
    private Button submitButton;

    /**
     * Stays null until a code request has succeeded; stopCountdown tests for that before
     * cancelling.
     */
    private TimerTask countdownTask; // 计时器任务
    /**
     * Shared state of the three reset pages: it holds the mobile and user type on arrival, and
     * this page adds the verification code and ID code before handing it on.
     */
    private ReqLoginPwdResetBean resetRequest;
    private TextWatcher inputWatcher;

    /**
     * Created with the activity and reused by every countdown: each successful code request
     * schedules a new CountdownTask on it, and onDestroy cancels it together with any task still
     * scheduled.
     */
    private Timer timer = new Timer(); // 计时器

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_loginpwd_reset_auth;
    }

    @Override
    protected void initTitleBar() {
        // Registers this page with the shared ActivityUtils instance, the same one whose
        // finishAllActivities the confirm page calls when the reset ends.
        ActivityUtils.getInstance().addActivity(this);
        // The left icon reports to this activity, so back taps go through onClick below.
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("登录密码重置");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {
        // If the extra is missing, resetRequest stays null and bindViews shows the failure text in
        // place of the mobile number.
        if (getIntent().getExtras().getSerializable("reqParam") != null) {
            resetRequest = (ReqLoginPwdResetBean) getIntent().getExtras().getSerializable("reqParam");
        }
        bindViews();
    }

    /**
     * 页面控件绑定
     */
    private void bindViews() {
        idEditText = (EditText) findViewById(R.id.et_id);
        idLayout = (LinearLayout) findViewById(R.id.ll_id);
        verifyCodeEditText = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeTextView = (TextView) findViewById(R.id.tv_verify_code);
        mobileTextView = (TextView) findViewById(R.id.tv_mobile);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // Both the code link and the submit button route to onClick. setOnClickListener also makes
        // the button clickable, so until the first text change the watcher has not greyed it out;
        // validateInput still guards that case.
        verifyCodeTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Types "1" and "2" are the only ones that must also give an ID number. The same test
        // appears in validateInput, submitReset and its success callback, so they must change
        // together.
        if (resetRequest != null && ("1".equals(resetRequest.getUserType()) || "2".equals(resetRequest.getUserType()))) {
            idLayout.setVisibility(View.VISIBLE);
        } else {
            idLayout.setVisibility(View.GONE);
        }
        mobileTextView.setText(resetRequest != null ? CommonUtils.maskSensitive(resetRequest.getMobile()) : "获取失败，请重新进入页面");

        // One watcher serves both fields, so a change in either one re-checks every required
        // input, not just the field that changed.
        inputWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the layout's visibility in place of the user-type test. When it is GONE
                // only the verification code must be valid; otherwise both the code and the ID
                // number must pass.
                if (View.GONE == idLayout.getVisibility()) {
                    if (CardNoValidator.isVerifyCodeValid(verifyCodeEditText.getText().toString().trim())) {
                        submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                        submitButton.setClickable(true);
                    } else {
                        submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                        submitButton.setClickable(false);
                    }
                } else {
                    if (CardNoValidator.isVerifyCodeValid(verifyCodeEditText.getText().toString().trim())
                            && CardNoValidator.isIdCardValid(idEditText.getText().toString().trim())) {
                        submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                        submitButton.setClickable(true);
                    } else {
                        submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                        submitButton.setClickable(false);
                    }
                }
            }
        };
        verifyCodeEditText.addTextChangedListener(inputWatcher);
        idEditText.addTextChangedListener(inputWatcher);
    }

    /**
     * 提交验证信息给后台
     */
    private void submitReset() {
        // Sends the mobile, the trimmed code and the user type. IdCode is added only for types "1"
        // and "2", matching the visible field.
        Map<String, String> requestParam = new HashMap<>();
        requestParam.put("Mobile", resetRequest.getMobile());
        requestParam.put("VerificationCode", verifyCodeEditText.getText().toString().trim());
        requestParam.put("UserType", resetRequest.getUserType());

        if ("1".equals(resetRequest.getUserType()) || "2".equals(resetRequest.getUserType())) {
            requestParam.put("IdCode", idEditText.getText().toString().trim());
        }

        maskDialog.show();
        ApiRequest.postRequest(this, "1050", Integer.valueOf(0), requestParam,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject result) {
                        // The code and ID are read again from the fields when the reply arrives
                        // and stored in the bean that the confirm page receives. For other user
                        // types IdCode is set to null.
                        resetRequest.setVerificationCode(verifyCodeEditText.getText().toString().trim());
                        resetRequest.setIdCode("1".equals(resetRequest.getUserType()) || "2".equals(resetRequest.getUserType()) ? idEditText.getText().toString().trim() : null);

                        Intent submit = new Intent(LoginPwdResetAuthActivity.this, LoginPwdResetCfmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reqParam", resetRequest);
                        submit.putExtras(bundle);

                        startPageActivity(submit); // 启动下一页面
                    }
                }, null, maskDialog);
    }

    /**
     * 验证输入项
     *
     * @return true 表示验证通过，false 表示验证失败
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each with its own message: empty
        // code, then badly formed code, then, for types "1" and "2", empty ID and badly formed ID.
        if (TextUtils.isEmpty(verifyCodeEditText.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入验证码");
            return false;
        }
        if (!CardNoValidator.isVerifyCodeValid(verifyCodeEditText.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入正确格式的验证码");
            return false;
        }

        if ("1".equals(resetRequest.getUserType()) || "2".equals(resetRequest.getUserType())) {
            if (TextUtils.isEmpty(idEditText.getText().toString().trim())) {
                DialogUtils.showMessage(this, "请输入您注册时的身份证");
                return false;
            }
            if (!CardNoValidator.isIdCardValid(idEditText.getText().toString().trim())) {
                DialogUtils.showMessage(this, "请输入正确格式的身份证");
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Ignored when isFastDoubleClick reports a repeated tap.
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(this);
                }
                break;
            // A second code request is blocked only once the first one succeeds, when
            // startCountdown makes the link unclickable.
            case R.id.tv_verify_code:
                requestVerifyCode();    // 获取动态验证码
                break;
            case R.id.btn_submit:
                // Both the tap guard and validateInput must pass before submitReset posts the
                // form.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (validateInput()) {
                        submitReset(); // 提交给后台验证
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        Map<String, String> requestParam = new HashMap<>();
        // Asks request "1003" to send an SMS code to the bean's mobile, with Type "905". On
        // success a message is shown and the countdown starts.
        requestParam.put("Mobile", resetRequest.getMobile());
        requestParam.put("Type", "905");

        maskDialog.show();
        ApiRequest.postRequest(this, "1003", Integer.valueOf(0), requestParam,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject result) {
                        DialogUtils.showMessage(LoginPwdResetAuthActivity.this, "短信验证码已发送至您的手机");
                        startCountdown(); // 开始启动计时
                    }
                }, null, maskDialog);
    }

    /**
     * 开始启动计时
     */
    protected void startCountdown() {
        // The link is disabled first so taps cannot start a second request while counting. A delay
        // of 0 runs the first tick at once, then one tick follows every 1000 ms.
        verifyCodeTextView.setClickable(false);
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
    }

    /**
     * 停止计时
     */
    protected void stopCountdown() {
        // Acts only if a task was ever started. Cancelling stops further ticks, then the link
        // becomes clickable again and its label returns to the request text.
        if (countdownTask != null) {
            countdownTask.cancel();
            verifyCodeTextView.setClickable(true);
            verifyCodeTextView.setText("获取验证码");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer stops any countdown still scheduled, so no further ticks run once
        // the page is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 计时器任务
     */
    public class CountdownTask extends TimerTask {

        /**
         * Created when startCountdown constructs the task, so it is bound to that thread's looper.
         * run executes on the Timer's own thread and posts every view change through this handler.
         */
        final Handler handler = new Handler();
        int secondsLeft = 60;

        @Override
        public void run() {
            // Worked trace: secondsLeft starts at 60, and the first tick lowers it to 59 and shows
            // "59s". After the tick that shows "1s", the next tick finds secondsLeft equal to 1
            // and posts stopCountdown, about 59 seconds after the start.
            if (secondsLeft <= 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCountdown();
                    }
                });
            } else {
                secondsLeft--;
                final int seconds = secondsLeft;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeTextView.setText(seconds + "s");
                    }
                });
            }
        }
    }
}
