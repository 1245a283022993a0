/*
 * Completes a card password reset using the card number, ID code and ID type passed in the
 * launching intent, together with a new password entered twice. Submit is clickable only while
 * both password fields pass the six-digit check. A tap is first screened against double clicks and
 * then by validatePasswords. Next, a timestamp is fetched from the server, and only then does
 * resetPassword send the new password value, derived from that timestamp, together with the intent
 * data. On success a toast appears and a daemon Timer closes the screen after 2000 ms. onDestroy
 * releases both password fields and that Timer.
 */
package com.melvitix.iap.ui.cardservice;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.powerenter.PEEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPwdResetStep2Activity extends IAPRootActivity implements View.OnClickListener {

    private PEEditText newPwdEdit, confirmPwdEdit;
    private Button submitButton;
    /**
     * Copied from the intent extras that CardPwdResetActivity sets on success, and forwarded
     * unchanged in the reset request.
     */
    private String cardNo, idCode, idType;
    /**
     * Created only after a successful reset, so it stays null until then.
     */
    private Timer timer;
    private TextWatcher inputWatcher;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cardpwd_reset_step_2;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("");

    }

    @Override
    protected void initData() {
        initViews();
        readIntentExtras();
    }

    private void readIntentExtras() {
        cardNo = getIntent().getStringExtra("CardNo");
        idCode = getIntent().getStringExtra("IdCode");
        idType = getIntent().getStringExtra("IdType");
    }

    private void initViews() {
        newPwdEdit = (PEEditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (PEEditText) findViewById(R.id.et_confirm_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // Both fields are set up with the same length, 6, which matches the six-digit checks used
        // by the watcher and by validatePasswords.
        PasswordInputHelper.setupPassword(newPwdEdit, 6);
        PasswordInputHelper.setupPassword(confirmPwdEdit, 6);
        newPwdEdit.clear();
        confirmPwdEdit.clear();
        inputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit stays disabled until neither field fails isNotSixDigits. Both fields
                // share this one watcher.
                if (CommonUtils.isNotSixDigits(confirmPwdEdit)
                        || CommonUtils.isNotSixDigits(newPwdEdit)) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                }
            }
        };
        confirmPwdEdit.addTextChangedListener(inputWatcher);
        newPwdEdit.addTextChangedListener(inputWatcher);
    }

    private void resetPassword(String timestamp) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        // The Pin value is produced by the field from the server timestamp. For this reason
        // resetPassword is reached only through requestTimestamp.
        params.put("Pin", newPwdEdit.getValue(timestamp));
        params.put("IdCode", idCode);
        params.put("IdType", idType);
        params.put("CardNo", cardNo);
        maskDialog.show();
        ApiRequest.postRequest(this, "1018", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject jsonResponse) {
                ToastUtils.showLongToast(CardPwdResetStep2Activity.this, "卡密码重置成功");
                // The Timer is created as a daemon, so its thread does not keep the process alive.
                timer = new Timer(true);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        finishWithAnimation();
                    }
                };
                // finishWithAnimation runs once, 2000 ms after the success toast is shown.
                timer.schedule(task, 2000);// 2秒后结束

            }
        }, null, maskDialog);
    }

    /**
     * Checks run in this order, and only the first failure is reported. The new password is
     * checked for empty and then length, then the confirmation the same way, and finally the two
     * are compared by getHash rather than by their text.
     */
    private boolean validatePasswords() {
        boolean isInputLegal = true;
        if (CommonUtils.hasNoContentType(newPwdEdit)) {
            new AlertView("", "新卡密码不能为空", null, new String[]{""}, null, this, AlertView.Style.Alert,
                    null).show();
            isInputLegal = false;
        } else if (CommonUtils.isNotSixDigits(newPwdEdit)) {
            new AlertView("", "新卡密码不能少于六位", null, new String[]{""}, null, this, AlertView.Style.Alert,
                    null).show();
            isInputLegal = false;
        } else if (CommonUtils.hasNoContentType(confirmPwdEdit)) {
            new AlertView("", "确认卡密码不能为空", null, new String[]{""}, null, this, AlertView.Style.Alert,
                    null).show();
            isInputLegal = false;
        } else if (CommonUtils.isNotSixDigits(confirmPwdEdit)) {
            new AlertView("", "确认卡密码不能少于六位", null, new String[]{""}, null, this, AlertView.Style.Alert,
                    null).show();
            isInputLegal = false;
        } else if (!confirmPwdEdit.getHash().equals(newPwdEdit.getHash())) {
            DialogUtils.showMessage(this, "两次输入密码不一致");
            isInputLegal = false;
        }
        return isInputLegal;
    }
    /**
     * 获取时间戳
     */
    private void requestTimestamp() {
        // This request sends no parameters. The returned Timestamp is passed straight into
        // resetPassword.
        ApiRequest.postRequest(this, "1033", 0, null, new JsonCallback() {
            @Override
            public void execute(JSONObject jsonResponse) throws JSONException {
                String timestamp = jsonResponse.getString("Timestamp");
                resetPassword(timestamp);
            }
        }, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.btn_submit:
                // A rapid repeat tap is ignored, so validation and the timestamp request are not
                // started twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (validatePasswords()) {
                        requestTimestamp();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover a destroy that happens before initViews has assigned the fields.
        if (newPwdEdit != null) {
            newPwdEdit.onDestroy();
        }
        if (confirmPwdEdit != null) {
            confirmPwdEdit.onDestroy();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clears the card and ID values that were copied from the intent.
        cardNo = null;
        idCode = null;
        idType = null;
    }
}
