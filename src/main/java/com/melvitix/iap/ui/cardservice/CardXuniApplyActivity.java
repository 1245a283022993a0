/*
 * Lets a signed-in user set a six-digit PIN and apply for a virtual card. One TextWatcher on both
 * PIN fields makes the submit button clickable only while both hold six characters. A submit click
 * runs checkInputs, then request 1033 fetches a Timestamp, and its callback passes it to
 * applyVirtualCard for request 1015. On success the screen either asks about setting a payment
 * password or closes itself after three seconds through timer, which onDestroy cancels while also
 * releasing both PIN fields.
 */
package com.melvitix.iap.ui.cardservice;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdSettingPreActivity;
import com.melvitix.powerenter.PEEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟卡申请
 */

public class CardXuniApplyActivity extends IAPRootActivity implements View.OnClickListener {

    /**
     * Secure PIN inputs: checkInputs compares their getHash values to test for a match, and
     * getValue(timestamp) produces the PIN value that is sent to the server.
     */
    private PEEditText pwdEdit, confirmPwdEdit;
    private TextView agreeText;
    private Button submitButton;
    private TextWatcher pwdWatcher;
    /**
     * Created only on the success path that skips the prompt; onDestroy cancels it so the delayed
     * finish cannot run after the screen is gone.
     */
    private Timer timer;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_card_xuni_apply;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("恒泰虚拟卡申请");
        getTitleBar().hideRightTitle();
    }

    @Override
    protected void initData() {
        initViews();
    }

    private void initViews() {
        pwdEdit = (PEEditText) findViewById(R.id.et_pwd);
        confirmPwdEdit = (PEEditText) findViewById(R.id.et_confirm_pwd);
        agreeText = (TextView) findViewById(R.id.tv_agree);
        submitButton = (Button) findViewById(R.id.btn_submit);

        agreeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Both fields get the same length of 6, the length that the watcher and checkInputs rely
        // on.
        PasswordInputHelper.setupPassword(pwdEdit,6);
        PasswordInputHelper.setupPassword(confirmPwdEdit,6);

        // One watcher serves both fields, so editing either one re-checks the pair; e.g. six
        // characters in the PIN field and five in the confirm field keep the button disabled until
        // the confirm field reaches six.
        pwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (confirmPwdEdit.getText().toString().length() == 6 && pwdEdit.getText().length() == 6) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);

                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                }
            }
        };

        confirmPwdEdit.addTextChangedListener(pwdWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);
        // Feeds the PIN field a synthetic ACTION_UP event at (0,0), so the field's own touch
        // handling runs once as if it had been tapped, without any user input.
        pwdEdit.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Back closes the screen only when isFastDoubleClick returns false, so a burst of
                // taps does not finish it twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(this);
                }
                break;
            case R.id.tv_agree:
                CPJump.askWebAppInfo(CardXuniApplyActivity.this, "quickPassAgreement");
                break;
            case R.id.btn_submit:
                // The input checks run before any network call, and the card request needs the
                // server timestamp, so the chain starts with fetchTimestamp rather than
                // applyVirtualCard.
                if (!CommonUtils.isFastDoubleClick() && checkInputs()) {
                    //发起请求申请虚拟卡
                    fetchTimestamp();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 申请开卡
     */
    private void applyVirtualCard(String timestamp) {
        Map<String, String> params = new HashMap<>();
        // The PIN is sent as the field's value derived with the timestamp from request 1033, not
        // as the raw typed text.
        params.put("Pin", pwdEdit.getValue(timestamp));
        params.put("UserId", UserManager.getInstance().getUser().getUserId());

        maskDialog.show();
        ApiRequest.postRequest(this, "1015", Integer.valueOf(0), params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                DialogUtils.showMessage(CardXuniApplyActivity.this, "恒泰虚拟卡申请成功");
                // A PayPinFlag of "0" leads to the prompt. Both choices finish this screen, and
                // the second choice first starts PayPwdSettingPreActivity. Any other flag value
                // takes the timed close instead.
                if (UserManager.getInstance().getUser().getPayPinFlag().equals("0")) {
                    AlertView alertView = new AlertView("提示", "支付密码用于二维码支付,是否立即设置？", null, new String[]{"稍后设置", "立即设置"},
                            null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                finishWithAnimation();
                            } else {
                                ActivityUtils.startActivity(getRootActivity(), new Intent(getRootActivity(), PayPwdSettingPreActivity.class));
                                finishWithAnimation();
                            }
                        }
                    });
                    alertView.show();
                } else {
                    // A daemon timer; the finish runs 3000 ms later on the timer's thread, which
                    // leaves the success message on screen for that long.
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            finishWithAnimation();
                        }
                    }, 3000L);
                }
            }
        }, null, maskDialog);
    }

    private void fetchTimestamp() {
        maskDialog.show();
        ApiRequest.postRequest(this, "1033", Integer.valueOf(0), null,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject response) throws JSONException {
                        // getString throws JSONException when Timestamp is missing from the reply,
                        // so applyVirtualCard is not reached in that case.
                        String timestamp = response.getString("Timestamp");
                        applyVirtualCard(timestamp);
                    }
                }, null, maskDialog);
    }

    /**
     * 检查用户输入
     */
    private boolean checkInputs() {
        //1.检查密码是否输入
        if (TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入恒泰云闪付卡密码");
            return false;
        }
        //2.检测密码格式是否满足六位
        if (CommonUtils.isNotSixDigits(pwdEdit)) {
            DialogUtils.showMessage(this, "恒泰虚拟卡密码不能少于六位");
            return false;
        }
        //3.检测两次密码是否输入一致
        if (!pwdEdit.getHash().equals(confirmPwdEdit.getHash())) {
            DialogUtils.showMessage(this, "两次输入密码不一致，请核实后重新填写");
            return false;
        }
        //4.确认密码是否输入
        if (TextUtils.isEmpty(confirmPwdEdit.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入确认恒泰虚拟卡密码");
            return false;
        }
        // The confirm field gets the same length rule as the first field and reuses the same
        // message.
        if (CommonUtils.isNotSixDigits(confirmPwdEdit)) {
            DialogUtils.showMessage(this, "恒泰虚拟卡密码不能少于六位");
            return false;
        }
        // Reached only when both fields are non-empty, pass the length check and have equal
        // hashes. The checks stop at the first failure, so each click shows at most one message.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (pwdEdit != null)
            pwdEdit.onDestroy();
        if (confirmPwdEdit != null)
            confirmPwdEdit.onDestroy();
        // Cancelling here stops a pending delayed finish; the field is then set to null so a later
        // pass skips it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
