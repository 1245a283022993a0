/*
 * Runs phone-number registration: it validates the form, requests an SMS code, registers, logs in
 * automatically, then offers identity verification. Submitting fetches a server timestamp, and
 * register and loginAfterRegister each pass it to pwdEdit.getValue to build the AccPin field, so
 * the three requests must run in that order. On success, user data goes to UserManager and
 * encrypted preferences, and a login broadcast is sent. In parallel, a one-shot location lookup,
 * or a manual city pick when permission or lookup fails, fills CityHolder.cityName, which the
 * register request sends as CityName. A Timer-driven countdown blocks repeat code requests until
 * it resets.
 */
package com.melvitix.iap.ui.regist;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.callback.CallBackIntent;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.framework.util.CipherUtils;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CityHolder;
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
import com.melvitix.iap.ui.auth.AuthPrimaryLevelActivity;
import com.melvitix.iap.view.XEditText;
import com.melvitix.powerenter.PEEditText;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册界面
 *
 */
public class RegisterActivity extends IAPRootActivity implements View.OnClickListener {

    /**
     * One watcher is attached to both password fields so the submit button's enabled state is
     * recomputed whenever either field changes.
     */
    private TextWatcher textWatcher;
    private CheckBox checkBox;
    private XEditText phoneEdit, verifyCodeEdit;
    private PEEditText pwdEdit;
    private PEEditText confirmPwdEdit;
    private TextView verifyCodeView, agreeView;
    private Button submitButton;

    /**
     * A single Timer lives for the whole activity and runs every countdown task; onDestroy cancels
     * it.
     */
    private Timer timer = new Timer();
    /**
     * Holds the most recent countdown task. It stays null until the first code is sent, so
     * resetVerifyButton does nothing before then.
     */
    private TimerTask countdownTask;
    /**
     * Set from the register response and later passed to the identity-verification screen. The
     * login response's UserId goes to UserManager instead.
     */
    private String userId;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initTitleBar() {
        // Left-icon clicks are routed to this activity's onClick, which closes the screen.
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftIcon();
        getTitleBar().setCenterTitleText("手机注册");
        getTitleBar().applyStyle();
    }

    /**
     * initLocation must run before requestLocationPermission, because the permission-granted
     * callback calls locationClient.startLocation and needs the client to already exist.
     */
    @Override
    protected void initData() {
        initViews();
        initLocation();
        requestLocationPermission();
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    private void initViews() {

        phoneEdit = (XEditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (XEditText) findViewById(R.id.et_verify_code);
        verifyCodeView = (TextView) findViewById(R.id.tv_verify_code);
        pwdEdit = (PEEditText) findViewById(R.id.et_pwd);
        confirmPwdEdit = (PEEditText) findViewById(R.id.et_confirm_pwd);
        agreeView = (TextView) findViewById(R.id.tv_agree);
        submitButton = (Button) findViewById(R.id.btn_submit);
        checkBox = (CheckBox) findViewById(R.id.checkbox);

        verifyCodeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Both password fields are set up the same way with a limit of 20, matching the two fields
        // the submit check compares.
        PasswordInputHelper.setupPassword(pwdEdit, 20);
        PasswordInputHelper.setupPassword(confirmPwdEdit, 20);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only when each password field holds at least 8 characters and
                // the agreement box is checked. Phone and verification code are not checked here;
                // the validator in onClick handles them.
                if (pwdEdit.length() >= 8 && confirmPwdEdit.length() >= 8 && checkBox.isChecked()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        };
        pwdEdit.addTextChangedListener(textWatcher);
        confirmPwdEdit.addTextChangedListener(textWatcher);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Repeats the watcher's rule so that ticking or unticking the agreement box
                // updates the button without any text change.
                if (pwdEdit.length() >= 8 && confirmPwdEdit.length() >= 8 && checkBox.isChecked()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

    }

    /**
     * Makes the code link unclickable, then starts a tick every 1000 ms with no initial delay. The
     * link becomes clickable again only through resetVerifyButton.
     */
    protected void startCountdown() {
        verifyCodeView.setClickable(false);
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
    }

    /**
     * 描述：倒计时
     */

    public class CountdownTask extends TimerTask {

        /**
         * Counts down from 60. The first tick runs immediately and shows "59s". The tick at 58 s
         * shows "1s", and the tick at 59 s resets the link, so the block lasts about 59 seconds.
         */
        int secondsLeft = 60;
        /**
         * The Handler binds to the looper of the thread that constructs the task. Posting through
         * it moves the text updates off the Timer's background thread onto that thread.
         */
        final Handler handler = new Handler();

        @Override
        public void run() {
            // At one second or less the task asks for a reset. resetVerifyButton then cancels this
            // task, so ticks stop.
            if (secondsLeft <= 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetVerifyButton();
                    }
                });
            } else {
                secondsLeft--;
                // The value is copied into a final local because the posted Runnable runs later,
                // after secondsLeft may have changed again.
                final int seconds = secondsLeft;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeView.setText(seconds + "s");
                    }
                });
            }
        }
    }

    protected void resetVerifyButton() {
        // Only acts once a countdown has started. Canceling an already-finished task is harmless,
        // which lets the register callbacks call this unconditionally.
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
                // The phone number is checked for emptiness first and then for format, each with
                // its own message. A code is requested only when both checks pass.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    DialogUtils.showMessage(RegisterActivity.this, getResources().getString(R.string.check_mobile_empty));
                } else if (!CardNoValidator.isMobileNumber(phoneEdit.getText().toString().trim())) {
                    DialogUtils.showMessage(RegisterActivity.this, getResources().getString(R.string.check_mobile_rules));
                } else {
                    sendVerifyCode();
                }
                break;
            case R.id.btn_submit:
                FormValidator validator = new FormValidator.Builder(RegisterActivity.this)
                        .checkMobile(phoneEdit)
                        .checkVerifyCode(verifyCodeEdit)
                        .checkLoginPassword(pwdEdit)
                        .checkLoginPassword(confirmPwdEdit)
                        .build();
                // Registration starts only when all of these hold: this is not a rapid repeat
                // click, every field passes the validator, and the agreement box is checked.
                // Failing any of them silently ignores the tap.
                if (!CommonUtils.isFastDoubleClick() && validator.isValid() && checkBox.isChecked()) {
                    // The two password fields are compared by their getHash values rather than by
                    // their text.
                    if (pwdEdit.getHash().equals(confirmPwdEdit.getHash())) {
                        // Registration cannot be posted directly; it needs a server timestamp
                        // first, which fetchTimestampThenRegister obtains.
                        fetchTimestampThenRegister();
                    } else {
                        DialogUtils.showMessage(RegisterActivity.this, "两次输入密码不一致，请重新输入");
                    }
                }
                break;
            case R.id.tv_agree:
                CPJump.askWebAppInfo(RegisterActivity.this, "userAgreement");
                break;
            case R.id.iv_left:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(RegisterActivity.this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        if (pwdEdit != null) {
            pwdEdit.onDestroy();
        }
        if (confirmPwdEdit != null) {
            confirmPwdEdit.onDestroy();
        }
        // Stops and destroys the location client so its listener cannot fire dialogs after the
        // activity is gone.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Canceling the shared Timer stops any running countdown from scheduling further ticks.
        timer.cancel();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

// 获取验证码登录两个业务

    private void sendVerifyCode() {

        // Sends the trimmed phone number with a fixed Type value. The countdown starts only in the
        // success callback, so a failed request leaves the link clickable.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Mobile", phoneEdit.getText().toString().trim());
        params.put("Type", "900");

        maskDialog.show();
        ApiRequest.postRequest(this, "1003", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject jsonObject) {
                DialogUtils.showMessage(RegisterActivity.this, "短信验证码已发送至您的手机");
                startCountdown();
            }
        }, null, maskDialog);
    }

    private void fetchTimestampThenRegister() {

        maskDialog.show();
        // Sends no parameters. The success callback reads Timestamp and passes it straight to
        // register, so a response without that key throws JSONException before registration.
        ApiRequest.postRequest(this, "1033", 0, null, new JsonCallback() {
            @Override
            public void execute(JSONObject result) throws JSONException {
                String timestamp = result.getString("Timestamp");
                register(timestamp);
            }
        }, null, maskDialog);

    }

    /**
     * The pin argument is the server timestamp. It is combined with the password through
     * pwdEdit.getValue, and the same value is reused for the automatic login.
     */
    private void register(final String pin) {

        Map<String, String> params = new HashMap<>();
        params.put("Mobile", phoneEdit.getText().toString().trim());
        params.put("AccPin", pwdEdit.getValue(pin));
        // Sends whatever city the location lookup or the city picker last stored in CityHolder.
        params.put("CityName", CityHolder.cityName);
        params.put("VerificationCode", verifyCodeEdit.getText().toString().trim());

        maskDialog.show();
        ApiRequest.postRequest(this, "1002", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {

                // Keeps the new UserId for the verification dialog, stops any running countdown,
                // and immediately logs in with the same timestamp.
                userId = result.optString("UserId");
                resetVerifyButton();
                loginAfterRegister(pin);

            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                resetVerifyButton();
                // A response code of "100001" means the number is already registered. The alert's
                // only button closes this screen; any other failure shows the server's message
                // text.
                if ("100001".equals(result.optString(ApiRequest.respCodeKey))) {
                    new AlertView.Builder().b("手机号已存在，无需重复注册")
                            .a(new String[]{"立即登录"}).setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            ActivityUtils.finishActivity(RegisterActivity.this);
                        }
                    }).setStyle(AlertView.Style.Alert).setContext(RegisterActivity.this).build().show();
                } else {
                    DialogUtils.showMessage(RegisterActivity.this, result.optString(ApiRequest.respMsgKey));
                }
            }
        }, maskDialog);

    }

    /**
     * 注册成功后，需要进行自动登录操作
     */
    private void loginAfterRegister(final String pin) {

        //登录接口需要参数
        Map<String, String> params = new HashMap<String, String>();
        //登录类型
        params.put("LogType", "0");
        //手机号
        params.put("Mobile", phoneEdit.getText().toString().trim());
        //密码
        params.put("AccPin", pwdEdit.getValue(pin));
        //调用登录接口
        maskDialog.show();
        ApiRequest.postRequest(this, "1001", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                // Copies each login field into a fresh UserBean. Mobile and IdCode arrive
                // encrypted and are decrypted with CipherUtils before storing.
                UserBean userBean = new UserBean();
                userBean.setAffiliation(result.optString("Affiliation"));
                userBean.setFingerOnOff(result.optString("FingerOnOff"));
                userBean.setFirstLogin(result.optString("FirstLogin"));
                userBean.setIdType(result.optString("IdType"));
                userBean.setMobile(CipherUtils.decrypt(result.optString("Mobile")));
                userBean.setSignOnOff(result.optString("SignOnOff"));
                userBean.setUserId(result.optString("UserId"));
                userBean.setUserName(result.optString("UserName"));
                userBean.setUserType(result.optString("UserType"));
                userBean.setIdCode(CipherUtils.decrypt(result.optString("IdCode")));
                userBean.setUserStatus(result.optString("UserStatus"));
                userBean.setPayPinFlag(result.optString("PayPinFlag"));
                userBean.setUserAvatar(result.optString("UserAvatar"));
                userBean.setUserStatus(result.optString("UserStatus"));

                UserManager.getInstance().setUser(userBean);

                // Each switch is stored as the DesCipher encryption of "true|<userId>" or
                // "false|<userId>". For example, SignOnOff "1" with UserId "42" stores
                // encrypt("true|42"). Any value other than "1" stores the false form.
                if (result.optString("SignOnOff").equals("1")) {
                    GestureSettingHelper.putPreference(RegisterActivity.this, "startGesture", DesCipher.encrypt("true|" + UserManager.getInstance().getUser().getUserId()));
                } else {
                    GestureSettingHelper.putPreference(RegisterActivity.this, "startGesture", DesCipher.encrypt("false|" + UserManager.getInstance().getUser().getUserId()));
                }
                if (result.optString("FingerOnOff").equals("1")) {
                    GestureSettingHelper.putPreference(RegisterActivity.this, "startFinger", DesCipher.encrypt("true|" + UserManager.getInstance().getUser().getUserId()));
                } else {
                    GestureSettingHelper.putPreference(RegisterActivity.this, "startFinger", DesCipher.encrypt("false|" + UserManager.getInstance().getUser().getUserId()));
                }

                Logger.e(result.toString(), new Object[0]);
                // The phone number is saved as the remembered user name only when it contains no
                // "*".
                if (!phoneEdit.getText().toString().trim().contains("*")) {
                    GestureSettingHelper.putPreference(RegisterActivity.this, "UserName", DesCipher.encrypt(phoneEdit.getText().toString().trim()));
                }
                //每次登录成功后都要更新修改用户存储的localImageUrl
                if (!TextUtils.isEmpty(userBean.getToken())) {
                    // The stored photo path is "network|" followed by the token when the token is
                    // non-empty. Otherwise it is cleared to an empty string.
                    GestureSettingHelper.putPreference(RegisterActivity.this, "UserPhotoPath", "network|" + userBean.getToken());
                } else {
                    GestureSettingHelper.putPreference(RegisterActivity.this, "UserPhotoPath", "");

                }
                GestureSettingHelper.putPreference(RegisterActivity.this, "UserId", DesCipher.encrypt(result.optString("UserId")));

                // Marks the app as logged in and broadcasts a package-prefixed login action
                // through LocalBroadcastManager, so only receivers inside this app get it.
                AppConfig.loggedIn = true;
                Intent intent = new Intent(getPackageName() + ":android.intent.action.login");
                LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(intent);

                // The verification dialog is the last step. Each of its choices leaves this
                // screen.
                showAuthDialog();
            }
        }, null, maskDialog);
    }

    private void requestLocationPermission() {
        // Asks only for coarse location. Each outcome either starts the one-shot lookup or offers
        // the manual city picker.
        Dexter.withActivity(RegisterActivity.this).withPermission("android.permission.ACCESS_COARSE_LOCATION")
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(RegisterActivity.this, "您禁止了定位权限,是否前往城市选择页面选择城市？");
                        ((com.flyco.dialog.c.a_2) dialog.b(2)
                                .a(new String[]{"取消", "确定"}))
                                .d(14.0F);

                        // The first button just closes the dialog, leaving the city unset by
                        // location. The second button also opens the city picker.
                        dialog.a(new com.flyco.dialog.listener.OnBtnClickL[]{new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.cancel();
                            }
                        }, new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.cancel();
                                openCityPicker();
                            }
                        }});
                        dialog.show();
                    }

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // Safe to call here only because initData created the client before
                        // requesting permission.
                        locationClient.startLocation();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, final PermissionToken permissionToken) {
                        final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(RegisterActivity.this, "打开定位服务来允许“示例钱包”确定您的位置");
                        ((com.flyco.dialog.c.a_2) dialog.b(2)
                                .a(new String[]{"取消", "确定"}))
                                .d(14.0F);

                        // The token must be resolved either way. Cancel ends the request, while
                        // confirm lets Dexter show the system permission prompt.
                        dialog.a(new com.flyco.dialog.listener.OnBtnClickL[]{new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.cancel();
                                permissionToken.cancelPermissionRequest();
                            }
                        }, new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.cancel();
                                permissionToken.continuePermissionRequest();
                            }
                        }});
                        dialog.show();
                    }
                }).check();
    }

    /**
     * Created in initLocation, started after permission is granted, and stopped and destroyed in
     * onDestroy.
     */
    private com.amap.api.location.AMapLocationClient locationClient;

    private void initLocation() {

        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single high-accuracy fix is requested, so the listener below runs once per
        // startLocation call.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null location is ignored with no dialog. An error code other than 0 falls to
                // the dialog that offers the city picker.
                if (null != amapLocation) {
                    if (amapLocation.getErrorCode() == 0) {
                        String city = amapLocation.getCity();
                        Logger.d("获取城市\ufffd " + city, new Object[0]);
                        Logger.d("获取城市code\ufffd " + amapLocation.getCityCode(), new Object[0]);
                        // The city and district are passed through the city-picker helper, and its
                        // result becomes the stored city name.
                        String areaCity = com.zaaach.citypicker.d.b.a(city, amapLocation.getDistrict());
                        Logger.d("定位\ufffd " + areaCity, new Object[0]);
                        CityHolder.cityName = areaCity;
                        // The broadcast includes the CityCode extra. Broadcasts sent after a
                        // manual pick carry no code.
                        Intent intent = new Intent(getPackageName() + ":android.intent.action.toggle.workspace");
                        intent.putExtra("CityCode", amapLocation.getCityCode());
                        LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(intent);
                    } else {
                        final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(RegisterActivity.this, "定位失败,是否前往城市选择页面选择城市？");
                        ((com.flyco.dialog.c.a_2) dialog.b(2)
                                .a(new String[]{"取消", "确定"}))
                                .d(14.0F);

                        dialog.a(new com.flyco.dialog.listener.OnBtnClickL[]{new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.cancel();
                            }
                        }, new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.cancel();
                                openCityPicker();
                            }
                        }});
                        dialog.show();
                    }
                }
            }
        });

    }

    private void showAuthDialog() {
        // One action button plus a "later" option.
        new AlertView.Builder().b("是否进行实名认证?").c("稍后认证").a(new String[]{" 立即认证"})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the single action button and opens verification with the
                        // stored UserId and the phone number. Any other position goes to the home
                        // screen. Both paths finish this activity.
                        if (position == 0) {
                            Intent intent = new Intent(RegisterActivity.this, AuthPrimaryLevelActivity.class);
                            intent.putExtra("UserId", userId);
                            intent.putExtra("Mobile", phoneEdit.getText().toString().trim());
                            ActivityUtils.startActivity(RegisterActivity.this, intent);
                            ActivityUtils.finishActivity(RegisterActivity.this);
                        } else {
                            ActivityUtils.startActivity(RegisterActivity.this, new Intent(RegisterActivity.this, HomeActivity.class));
                            ActivityUtils.finishActivity(RegisterActivity.this);
                        }
                    }
                }).setStyle(AlertView.Style.Alert).setContext(this).build().show();
    }

    private void openCityPicker() {
        Intent intent_selectcity = new Intent(this, CityPickerActivity.class);
        // Uses the framework's callback overload of startActivityForResult, so the result is
        // handled here instead of in onActivityResult.
        startActivityForResult(intent_selectcity, new CallBackIntent() {
            @Override
            public void onResult(Intent data) {
                // Accepts the pick only when a non-empty City extra comes back. It then stores it
                // and broadcasts the workspace toggle without a city code. A cancelled pick or an
                // empty value only shows a message.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("City"))
                        ) {
                    CityHolder.cityName = data.getStringExtra("City");
                    Intent intent = new Intent(getPackageName() + ":android.intent.action.toggle.workspace");
                    LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(intent);
                } else {
                    DialogUtils.showMessage(RegisterActivity.this, "未选择城市，默认为上海");
                }
            }
        });
    }

}
