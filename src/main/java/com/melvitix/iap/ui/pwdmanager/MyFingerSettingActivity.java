/*
 * Lets the user turn fingerprint login and fingerprint payment on or off, each behind a
 * login-password check. A switch click checks the sensor and shows a password dialog, then chains
 * requests: code "1033" for a Timestamp, then code "1035" to check the password. Next comes either
 * a switch-off request or a fingerprint scan, whose success in MyCallBack calls enableFingerLogin
 * or setFingerPay("1") depending on fingerAction. Each successful change stores a
 * DesCipher-encrypted "true|userId" or "false|userId" under "startFinger" or "startFingerPay", and
 * onResume reads these back to set the switches.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.melvitix.framework.util.CipherUtils;
import com.melvitix.framework.util.ByteEncoder;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.SwitchView;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.powerenter.PEEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFingerSettingActivity extends IAPRootActivity {
    private SwitchView loginSwitch;
    private SwitchView payFingerSwitch;
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Field of the password dialog. It is replaced on every switch click and shared by both flows,
     * so only the most recent dialog's field is referenced.
     */
    private PEEditText loginPwdEdit;
    /**
     * The fingerprint prompt currently shown. MyCallBack dismisses it and sets it back to null on
     * success or error.
     */
    private AlertView fingerAlert;
    /**
     * Created anew before each authenticate call. Cancelling it, from the prompt's cancel button
     * or from onDestroy, stops the pending scan.
     */
    private CancellationSignal cancellationSignal;


    private String pendingAuthInfo = null;

    /**
     * 0 means no fingerprint action is pending. The prompt's cancel button resets it to 0, and
     * onAuthenticationSucceeded takes neither branch while it is 0.
     */
    private int fingerAction = 0; // 启用指纹为1，支付指纹为2



    /**
     * 启用指纹登录
     */
    private void enableFingerLogin(final SwitchView switchView) {
        // The AccPin sent is derived rather than typed. "userId|deviceId" is hashed with
        // CommonUtils.sha1, encrypted with a key built from HttpClient.SECRET_KEY, then encoded by
        // ByteEncoder. For user id 42 the hashed input is "42|" followed by the result of
        // DeviceUtils.getDeviceId2.
        Map<String, String> params = new HashMap<>();
        StringBuilder params1 = new StringBuilder();
        params1.append(UserManager.getInstance().getUser().getUserId()).append("|")
                .append(DeviceUtils.getDeviceId2(this));
        String preStr = null;
        try {
            preStr = CommonUtils.sha1(params1.toString());
            params.put("UserId", UserManager.getInstance().getUser().getUserId());
            params.put("AccPinType", "2");
            params.put("OnOff", "1");
            params.put("AccPin", ByteEncoder.encode(CipherUtils.encrypt(CipherUtils.buildKey(HttpClient.SECRET_KEY), preStr.getBytes("UTF-8"))));
            params.put("InterNo", "1022");
            params.put("InterTypeNo", "1");

            // The mask is shown only after hashing and encryption succeed. If any step in the try
            // block throws, the trace is printed, no request is sent and the switch is left as it
            // was.
            maskDialog.show();
            ApiRequest.postRequest(MyFingerSettingActivity.this, "1022", 0, params, new JsonCallback() {
                @Override
                public void execute(JSONObject response) {
                    // The stored flag carries the user id, so onResume can ignore a value written
                    // for a different user on this device.
                    GestureSettingHelper.putString(MyFingerSettingActivity.this, "startFinger", DesCipher.encrypt("true" + "|" + UserManager.getInstance().getUser().getUserId()));
                    switchView.setOpened(true);
                }
            }, null, maskDialog);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Unlike enableFingerLogin, AccPin here is the caller's password value: the getValue result
     * tied to the Timestamp from the "1033" request. The other parameters match the enable call
     * except that OnOff is "0".
     */
    private void disableFingerLogin(String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("AccPinType", "2");
        params.put("OnOff", "0");
        params.put("AccPin", pwd);
        params.put("InterNo", "1022");
        params.put("InterTypeNo", "1");
        maskDialog.show();
        ApiRequest.postRequest(MyFingerSettingActivity.this, "1022", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                // Stores "false|userId" and closes the login switch once the request's callback
                // runs.
                GestureSettingHelper.putString(MyFingerSettingActivity.this, "startFinger", DesCipher.encrypt("false" + "|" + UserManager.getInstance().getUser().getUserId()));
                loginSwitch.setOpened(false);
            }
        }, null, maskDialog);
    }

    /**
     * fingerPayFlag is "1" to turn fingerprint pay on and "0" to turn it off. Both cases send a
     * Pin derived the same way as AccPin in enableFingerLogin. The callback stores the matching
     * flag under "startFingerPay" and sets payFingerSwitch to match. For example,
     * setFingerPay("0") ends with "false|userId" stored and the switch closed.
     */
    private void setFingerPay(final String fingerPayFlag) {
        Map<String, String> params = new HashMap<>();
        StringBuilder params1 = new StringBuilder();
        params1.append(UserManager.getInstance().getUser().getUserId()).append("|")
                .append(DeviceUtils.getDeviceId2(this));
        String preStr = null;
        try {
            preStr = CommonUtils.sha1(params1.toString());
            params.put("UserId", UserManager.getInstance().getUser().getUserId());
            params.put("Pin", ByteEncoder.encode(CipherUtils.encrypt(CipherUtils.buildKey(HttpClient.SECRET_KEY), preStr.getBytes("UTF-8"))));
            params.put("FingerPayFlag", fingerPayFlag);
            maskDialog.show();
            ApiRequest.postRequest(MyFingerSettingActivity.this, "1053", 0, params, new JsonCallback() {
                @Override
                public void execute(JSONObject response) {
                    if ("1".equals(fingerPayFlag)) {
                        GestureSettingHelper.putString(MyFingerSettingActivity.this, "startFingerPay", DesCipher.encrypt("true" + "|" + UserManager.getInstance().getUser().getUserId()));
                        payFingerSwitch.setOpened(true);
                    } else {
                        GestureSettingHelper.putString(MyFingerSettingActivity.this, "startFingerPay", DesCipher.encrypt("false" + "|" + UserManager.getInstance().getUser().getUserId()));
                        payFingerSwitch.setOpened(false);
                    }
                }
            }, null, maskDialog);
        } catch (Exception e1) {
            // An exception from hashing, encoding or encryption is only printed; no request goes
            // out and the switch keeps its state.
            e1.printStackTrace();
        }
    }

    /**
     * Both listeners follow the same path and differ in three ways: which switch they read, which
     * call turns the feature off (disableFingerLogin or setFingerPay("0")), and whether they set
     * fingerAction to 1 or 2 before a scan. fingerprintManager is assigned here, before either
     * listener can run.
     */
    private void initSwitchListeners() {
        fingerprintManager = FingerprintManagerCompat.from(this);
        loginSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sensor availability is checked on every click, so no password dialog opens on a
                // device without fingerprint hardware or without enrolled fingerprints.
                if (!fingerprintManager.isHardwareDetected()) {
                    ToastUtils.showLongToast(MyFingerSettingActivity.this, "该设备不支持指纹");
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    ToastUtils.showLongToast(MyFingerSettingActivity.this, "该设备还未注册指纹");
                } else {
                    View view = LayoutInflater.from(MyFingerSettingActivity.this).inflate(R.layout.general_login_pwd, null, false);
                    // The previous dialog's field is destroyed before the new one replaces it,
                    // because only one reference to it is kept.
                    if (null != loginPwdEdit) {
                        loginPwdEdit.onDestroy();
                    }
                    loginPwdEdit = (PEEditText) view.findViewById(R.id.pe_login_pwd);

                    AlertView alertView = new AlertView.Builder()
                            .a("请输入登录密码")
                            .c("取消")
                            .a(new String[]{"确定"})
                            .setOnItemClickListener(new com.bigkoo.alertview.OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Position 0 is the confirm button; any other position sends
                                    // no request.
                                    if (position == 0) {

                                        maskDialog.show();
                                        ApiRequest.postRequest(MyFingerSettingActivity.this, "1033", 0, null, new JsonCallback() {
                                            @Override
                                            public void execute(final JSONObject data) throws JSONException {
                                                // The Timestamp is read first because getValue needs
                                                // it to produce the password value sent with code
                                                // "1035".
                                                final String timestamp = data.getString("Timestamp");
                                                Map<String, String> params = new HashMap<>();
                                                params.put("UserId", UserManager.getInstance().getUser().getUserId());
                                                params.put("Pin", loginPwdEdit.getValue(timestamp));
                                                params.put("Type", "1");
                                                maskDialog.show();
                                                ApiRequest.postRequest(MyFingerSettingActivity.this, "1035", 0,
                                                        params,
                                                        new JsonCallback() {
                                                            @Override
                                                            public void execute(JSONObject response) {
                                                                // The switch's current state picks the direction. An
                                                                // opened switch is turned off using the same
                                                                // timestamped password value; a closed one starts a
                                                                // fingerprint scan instead of sending a request.
                                                                if (loginSwitch.isOpened()) {
                                                                    disableFingerLogin(loginPwdEdit.getValue(timestamp));

                                                                } else {

                                                                    cancellationSignal = new CancellationSignal();

                                                                    // The call passes no crypto object, flags 0 and a
                                                                    // null handler, and the result is delivered to a new
                                                                    // MyCallBack instance.
                                                                    fingerprintManager.authenticate(null, 0,
                                                                            cancellationSignal, new MyCallBack(), null);


                                                                    // Set right after the scan starts;
                                                                    // onAuthenticationSucceeded reads it to choose
                                                                    // enableFingerLogin.
                                                                    fingerAction = 1;
                                                                    fingerAlert = new AlertView(
                                                                            "提示",
                                                                            "请验证指纹",
                                                                            R.drawable.finger,
                                                                            null,
                                                                            new String[]{
                                                                                    "取消"},
                                                                            null,
                                                                            getRootActivity(),
                                                                            AlertView.Style.Alert,
                                                                            new com.bigkoo.alertview.OnItemClickListener() {
                                                                                @Override
                                                                                public void onItemClick(Object o, int position) {
                                                                                    // The prompt's only button hides the mask, stops the
                                                                                    // scan through cancellationSignal and clears
                                                                                    // fingerAction, so a success callback would take
                                                                                    // neither branch.
                                                                                    maskDialog.cancel();
                                                                                    cancellationSignal.cancel();
                                                                                    fingerAction = 0;
                                                                                }
                                                                            });
                                                                    fingerAlert.show();

                                                                }
                                                            }
                                                        }, null, maskDialog);
                                            }
                                        }, null, maskDialog);
                                    }
                                }
                            })
                            .setStyle(AlertView.Style.Alert)
                            .setContext(MyFingerSettingActivity.this).build();
                    // The dialog field gets the same limit of 20 used elsewhere, after the dialog
                    // is built and before it is shown.
                    PasswordInputHelper.setupPlainPassword(loginPwdEdit, 20);
                    alertView.a(view);
                    alertView.show();
                }
            }
        });


        // Follows the same path as the login switch, but for payment: an opened switch calls
        // setFingerPay("0"), and a scan sets fingerAction to 2.
        payFingerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fingerprintManager.isHardwareDetected()) {
                    ToastUtils.showLongToast(MyFingerSettingActivity.this, "该设备不支持指纹");
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    ToastUtils.showLongToast(MyFingerSettingActivity.this, "该设备还未注册指纹");
                } else {
                    View view = LayoutInflater.from(MyFingerSettingActivity.this).inflate(R.layout.general_login_pwd, null, false);
                    if (null != loginPwdEdit) {
                        loginPwdEdit.onDestroy();
                    }
                    loginPwdEdit = (PEEditText) view.findViewById(R.id.pe_login_pwd);

                    AlertView alertView = new AlertView.Builder()
                            .a("请输入登录密码")
                            .c("取消")
                            .a(new String[]{"确定"})
                            .setOnItemClickListener(new com.bigkoo.alertview.OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        maskDialog.show();
                                        ApiRequest.postRequest(MyFingerSettingActivity.this, "1033", 0, null, new JsonCallback() {
                                            @Override
                                            public void execute(final JSONObject data) throws JSONException {
                                                final String timestamp = data.getString("Timestamp");
                                                Map<String, String> params = new HashMap<>();
                                                params.put("UserId", UserManager.getInstance().getUser().getUserId());
                                                params.put("Pin", loginPwdEdit.getValue(timestamp));
                                                params.put("Type", "1");
                                                maskDialog.show();
                                                ApiRequest.postRequest(MyFingerSettingActivity.this, "1035", 0,
                                                        params,
                                                        new JsonCallback() {
                                                            @Override
                                                            public void execute(JSONObject response) {
                                                                // No typed password is passed when turning pay off;
                                                                // setFingerPay builds its own derived Pin.
                                                                if (payFingerSwitch.isOpened()) {
                                                                    setFingerPay("0");
                                                                } else {
                                                                    cancellationSignal = new CancellationSignal();

                                                                    fingerprintManager.authenticate(null, 0,
                                                                            cancellationSignal, new MyCallBack(), null);


                                                                    // 2 makes a successful scan call setFingerPay("1")
                                                                    // rather than enableFingerLogin.
                                                                    fingerAction = 2;
                                                                    fingerAlert = new AlertView(
                                                                            "提示",
                                                                            "请验证指纹",
                                                                            R.drawable.finger,
                                                                            null,
                                                                            new String[]{
                                                                                    "取消"},
                                                                            null,
                                                                            getRootActivity(),
                                                                            AlertView.Style.Alert,
                                                                            new com.bigkoo.alertview.OnItemClickListener() {
                                                                                @Override
                                                                                public void onItemClick(Object o, int position) {
                                                                                    // Same cancel handling as the login prompt: hide the
                                                                                    // mask, stop the scan, reset fingerAction to 0.
                                                                                    maskDialog.cancel();
                                                                                    cancellationSignal.cancel();
                                                                                    fingerAction = 0;
                                                                                }
                                                                            });
                                                                    fingerAlert.show();
                                                                }
                                                            }
                                                        }, null, maskDialog);
                                            }
                                        }, null, maskDialog);
                                    }
                                }
                            })
                            .setStyle(AlertView.Style.Alert)
                            .setContext(MyFingerSettingActivity.this).build();
                    PasswordInputHelper.setupPlainPassword(loginPwdEdit, 20);
                    alertView.a(view);
                    alertView.show();
                }

            }
        });
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_finger_setting;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setCenterTitleText("设置指纹登录");
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.finishActivity(MyFingerSettingActivity.this);
            }
        });

    }

    @Override
    protected void initData() {
        loginSwitch = (SwitchView) findViewById(R.id.tb_check_login);
        payFingerSwitch = (SwitchView) findViewById(R.id.tb_check_pay);
        // The listeners reference both switches, so the switches are looked up before
        // initSwitchListeners runs.
        this.initSwitchListeners();

    }


    @Override
    protected void onDestroy() {
        // The dialog field is released and any pending scan cancelled before super.onDestroy,
        // which runs last.
        if (null != loginPwdEdit) {
            loginPwdEdit.onDestroy();
        }
        if (null != cancellationSignal) {
            cancellationSignal.cancel();
        }
        if (null != fingerprintManager) {
            fingerprintManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //开关是否开启，需要判断是否为当前用户
        String ret = DesCipher.decrypt(GestureSettingHelper.getString(this, "startFinger", ""));
        // Example: a stored value that decrypts to "true|42" opens the switch only when the
        // current user id is "42". "false|42", "true|7" or a string without a "|" leaves it
        // closed.
        boolean isOpen = false;
        String userId = UserManager.getInstance().getUser().getUserId();
        if (!TextUtils.isEmpty(ret)) {
            // The pipe is bracketed because split takes a regular expression, in which a bare |
            // matches the empty string.
            String[] retArr = ret.split("[|]");
            if (retArr.length >= 2) {
                isOpen = retArr[0].equals("true") && retArr[1].equals(userId);
            }
        }
        loginSwitch.setOpened(isOpen);

        boolean finger = false;
        // The pay switch is restored the same way from "startFingerPay", using the same current
        // user id.
        String payFingerRet = DesCipher.decrypt(GestureSettingHelper.getString(this, "startFingerPay", ""));
        if (!TextUtils.isEmpty(payFingerRet)) {
            String[] retArr = payFingerRet.split("[|]");
            if (retArr.length >= 2) {
                finger = retArr[0].equals("true") && retArr[1].equals(userId);
            }
        }
        payFingerSwitch.setOpened(finger);
    }

    /**
     * Receives the scan result for both flows; fingerAction decides which enable call a success
     * makes.
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationFailed() {
            // A finger that doesn't match only shows a toast. The prompt stays open and the scan
            // continues until success, error or cancel.
            ToastUtils.showLongToast(getRootActivity(), "指纹验证失败");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // An error ends the scan, so the prompt is dismissed and its reference cleared before
            // the system message is shown.
            if (null != fingerAlert) {
                fingerAlert.dismiss();
                fingerAlert = null;
            }
            String errStr = errString.toString();
            // Every "。" character is removed from the system message before it is shown as a
            // toast.
            if (errStr.contains("。")) {
                errStr = errStr.replace("。", "");
            }
            ToastUtils.showLongToast(getRootActivity(), errStr);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // The mask from the password requests may still be showing, so it is cancelled before
            // the enable request shows it again.
            if (null != maskDialog && maskDialog.isShowing()) {
                maskDialog.cancel();
            }
            if (null != fingerAlert) {
                fingerAlert.dismiss();
                fingerAlert = null;
            }
            // 1 enables fingerprint login and 2 turns fingerprint pay on; with 0 a success changes
            // nothing.
            if (1 == fingerAction) {
                enableFingerLogin(loginSwitch);
            } else if (2 == fingerAction) {
                setFingerPay("1");
            }
        }
    }

}
