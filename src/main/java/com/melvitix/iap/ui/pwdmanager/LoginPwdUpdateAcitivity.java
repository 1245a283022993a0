/*
 * Lets the signed-in user change their login password through three secure input fields. initData
 * wires up the fields and the submit button. It also adds one TextWatcher that enables or disables
 * the button as text changes. onClick runs validateInputs and, only when it returns true,
 * submitPasswordChange. That method chains two requests: code "1033" returns a Timestamp that both
 * getValue calls need, so code "1008" cannot be sent until the first request succeeds. onDestroy
 * releases each field.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.zyt.mobile.R;

import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.powerenter.PEEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPwdUpdateAcitivity extends IAPRootActivity implements View.OnClickListener {
    private PEEditText oldPwdInput;
    private PEEditText newPwdInput;
    private PEEditText confirmPwdInput;
    private Button submitButton;
    private TextWatcher inputWatcher;

    /**
     * The Timestamp from the first response is passed to getValue for both the old and the new
     * password, so the values sent with code "1008" are tied to that response. The confirm field
     * is never sent, because validateInputs has already matched its hash against the new one. When
     * the second request succeeds, a toast is shown and the activity closes with its animation.
     */
    private void submitPasswordChange() {
        // maskDialog is shown before each request and handed to each postRequest call, so the same
        // dialog covers both steps of the chain.
        maskDialog.show();
        ApiRequest.postRequest(this, "1033", 0, null, new JsonCallback() {
            @Override
            public void execute(final JSONObject data) throws JSONException {
                final String timestamp = data.getString("Timestamp");
                HashMap<String, String> params = new HashMap<>();
                params.put("UserId", UserManager.getInstance().getUser().getUserId());
                params.put("OldAccPin", oldPwdInput.getValue(timestamp));
                params.put("NewAccPin", newPwdInput.getValue(timestamp));
                params.put("AccPinType", "4");
                maskDialog.show();
                ApiRequest.postRequest(LoginPwdUpdateAcitivity.this, "1008", 0, params, new JsonCallback() {
                    @Override
                    public void execute(JSONObject response) {
                        ToastUtils.showLongToast(LoginPwdUpdateAcitivity.this, "修改成功");
                        finishWithAnimation();
                    }
                }, null, maskDialog);
            }
        }, null, maskDialog);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a single message. The
     * order is: empty old, new, then confirm field (after trim, so a spaces-only field counts as
     * empty); the three PasswordInputHelper checks; hash equality of new and confirm; then the new
     * password's content type. Returns true only when every step passes. For example, filled
     * fields whose new and confirm values differ give the mismatch message and false.
     */
    private boolean validateInputs() {
        boolean allFieldsValid = false;
        if (TextUtils.isEmpty(oldPwdInput.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入当前登录密码");
        } else if (TextUtils.isEmpty(newPwdInput.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请输入新登录密码");
        } else if (TextUtils.isEmpty(confirmPwdInput.getText().toString().trim())) {
            DialogUtils.showMessage(this, "请确认当前登录密码");
        } else if (!(PasswordInputHelper.validatePassword(this, 2, oldPwdInput) || PasswordInputHelper.validatePassword(this, 0, newPwdInput) || PasswordInputHelper.validatePassword(this, 3, confirmPwdInput))) {
            // Compares the new and confirm fields through getHash, not through their text.
            if (!newPwdInput.getHash().equals(confirmPwdInput.getHash())) {
                DialogUtils.showMessage(this, "新登录密码与确认登录密码不一致，请重新输入");
            } else if (newPwdInput.getContentType() != 3 && newPwdInput.getContentType() != 5 && newPwdInput.getContentType() != 7) {
                DialogUtils.showMessage(this, getString(R.string.password_input_error));
            } else {
                allFieldsValid = true;
            }
        }
        return allFieldsValid;
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_loginpwd_update;
    }

    @Override
    protected void initTitleBar() {
        TitleBarView titlebar = this.getTitleBar();
        titlebar.setCenterTitleText("登录密码修改");
        titlebar.showLeftDrawable();
        titlebar.hideRightView();
        titlebar.setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(LoginPwdUpdateAcitivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        oldPwdInput = (PEEditText) findViewById(R.id.et_default_pwd);
        PasswordInputHelper.setupPassword(oldPwdInput, 20);
        newPwdInput = (PEEditText) findViewById(R.id.et_new_pwd);
        PasswordInputHelper.setupPassword(newPwdInput, 20);
        confirmPwdInput = (PEEditText) findViewById(R.id.et_confirm_pwd);
        PasswordInputHelper.setupPassword(confirmPwdInput, 20);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // One watcher is shared by the three fields, so an edit in any of them recomputes the
        // button state from all three, not just the edited field.
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is disabled and made unclickable while any field fails
                // CommonUtils.isPasswordLengthInvalid. It is re-enabled only when all three pass.
                if (CommonUtils.isPasswordLengthInvalid(oldPwdInput) || CommonUtils.isPasswordLengthInvalid(newPwdInput) || CommonUtils.isPasswordLengthInvalid(confirmPwdInput)) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                }
            }
        };
        // The same watcher instance is registered on every field.
        confirmPwdInput.addTextChangedListener(inputWatcher);
        newPwdInput.addTextChangedListener(inputWatcher);
        oldPwdInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:// 提交
                // A rapid second tap within the isFastDoubleClick window does nothing, so one
                // double tap cannot start two password-change chains.
                if (!CommonUtils.isFastDoubleClick()) {
                    boolean isOk = validateInputs();
                    if (isOk) {
                        submitPasswordChange();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field's onDestroy is called only if initData has assigned it.
        if (oldPwdInput != null) {
            oldPwdInput.onDestroy();
        }
        if (newPwdInput != null) {
            newPwdInput.onDestroy();
        }
        if (confirmPwdInput != null) {
            confirmPwdInput.onDestroy();
        }
    }

}
