/*
 * Login screen that signs a user in by account and password, by a drawn gesture pattern, or by
 * fingerprint, each posting request code 1001 through ApiRequest with LogType 0, 1 or 2. initData
 * runs initViews and then setupTextWatchers; initViews reads the DES-encrypted flags kept by
 * GestureSettingHelper to choose the starting mode, and the two bottom labels then drive
 * switchLoginMode. Password login first fetches a timestamp with request 1033 and passes it to the
 * password field, while gesture and fingerprint logins send an encrypted SHA-1 of the stored
 * UserId and the device id. All three success handlers fill a UserBean, rewrite the stored flags
 * and identity, broadcast a login intent and open HomeActivity.
 */
package com.melvitix.iap.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.melvitix.framework.util.ByteEncoder;
import com.melvitix.framework.util.CipherUtils;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CityHolder;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.ImageResizer;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.pwdmanager.LoginPwdResetPreActivity;
import com.melvitix.iap.ui.regist.RegisterActivity;
import com.melvitix.iap.view.LockPatternView;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.iap.view.XEditText;
import com.melvitix.powerenter.PEEditText;
import com.flyco.dialog.c.b_2;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for its own views. The fields below hold view references plus
 * the mode flags that initViews computes from storage and that the gesture and fingerprint failure
 * handlers reset.
 */
public class LoginActivity extends IAPRootActivity implements View.OnClickListener {

    // ========================= 登录方式常量 =========================
    private static final int LOGIN_MODE_PASSWORD = 0;      // 数字密码登录
    private static final int LOGIN_MODE_GESTURE = 1;       // 手势密码登录
    private static final int LOGIN_MODE_FINGERPRINT = 2;    // 指纹登录

    /**
     * Set to one of the three LOGIN_MODE constants whenever the visible layout changes, and starts
     * in password mode until initViews picks a mode.
     */
    private int mCurrentLoginMode = LOGIN_MODE_PASSWORD;

    // ========================= UI 组件 =========================
    private PEEditText mPwdEditText;
    private TextWatcher mAccountWatcher;
    private TextWatcher mPwdWatcher;
    private TextView mCloseTV, mForgetPwdTV, mRegisterTV, mGestureTipsTV;
    private XEditText mAccountEditText;
    private Button mSubmitBtn;
    private ImageView mUserPhotoIV;
    private LockPatternView mLockPatternView;
    private TextView mBottomLeftTV, mBottomRightTV;
    private LinearLayout mSignInLayout, mGestureLayout;

    // ========================= 指纹相关 =========================
    private FingerprintManagerCompat mFingerprintManager;
    /**
     * True only when the decrypted startFinger entry reads "true|" followed by the stored UserId.
     * It gates both switchToFingerprintLogin and the automatic fingerprint prompt in initViews.
     */
    private boolean mFingerOn = false;
    /**
     * Computed like mFingerOn, but from the startGesture entry. switchToGestureLogin refuses to
     * show the pattern view while it is false.
     */
    private boolean mGesturePassOn = false;
    /**
     * Replaced before each authenticate call. The prompt's cancel button and onDestroy cancel it.
     */
    private CancellationSignal mCancellationSignal;

    /**
     * Fingerprint prompt shown while a scan is pending. onAuthenticationError dismisses it and
     * sets the field to null.
     */
    private AlertView mAlertView;

    // ========================= 登录方式切换 =========================

    /**
     * 切换登录方式
     */
    private void switchLoginMode(TextView clickedTV) {
        // Dispatches on the label text, not the view id, because every mode switch rewrites both
        // labels, so the same left or right view stands for a different mode each time. For
        // example, in password mode the left label reads 指纹登录, so tapping it goes to fingerprint.
        // Any text other than the first two labels falls through to gesture.
        if ("数字密码登录".equals(clickedTV.getText().toString())) {
            switchToPasswordLogin();
        } else if ("指纹登录".equals(clickedTV.getText().toString())) {
            switchToFingerprintLogin();
        } else {
            switchToGestureLogin();
        }
    }

    /**
     * 切换到数字密码登录
     */
    private void switchToPasswordLogin() {
        // Shows the account and password form and points both bottom labels at the other two
        // modes.
        mGestureLayout.setVisibility(View.GONE);
        mSignInLayout.setVisibility(View.VISIBLE);
        mCurrentLoginMode = LOGIN_MODE_PASSWORD;
        mBottomLeftTV.setText("指纹登录");
        mBottomRightTV.setText("手势密码登录");
    }

    /**
     * 切换到指纹登录
     */
    private void switchToFingerprintLogin() {
        // The checks run in order: sensor hardware, then enrolled fingerprints, then this app's
        // own flag. Any failing check only shows a toast and leaves the current layout and mode
        // unchanged.
        if (!mFingerprintManager.isHardwareDetected()) {
            ToastUtils.showLongToast(this, "该设备不支持指纹");
        } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
            ToastUtils.showLongToast(this, "该设备还未注册指纹");
        } else if (!mFingerOn) {
            ToastUtils.showLongToast(this, "此APP还未设置指纹登录");
        } else {
            // A new signal is made for each scan, because the previous one may already be
            // cancelled. authenticate gets no crypto object and flags 0, and its results arrive in
            // MyCallBack.
            mCancellationSignal = new CancellationSignal();
            mFingerprintManager.authenticate(null, 0, mCancellationSignal, new MyCallBack(), null);
            // Both layouts are hidden, so the AlertView prompt is the only login UI shown while
            // the scan runs.
            mGestureLayout.setVisibility(View.GONE);
            mSignInLayout.setVisibility(View.GONE);
            mBottomLeftTV.setText("数字密码登录");
            mBottomRightTV.setText("手势密码登录");
            mCurrentLoginMode = LOGIN_MODE_FINGERPRINT;
            mAlertView = new AlertView("提示", "请验证指纹", R.drawable.finger, null,
                    new String[]{"取消"}, null, getRootActivity(), AlertView.Style.Alert,
                    new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Cancel hides the mask dialog and stops the pending scan.
                            maskDialog.cancel();
                            mCancellationSignal.cancel();
                        }
                    });
            mAlertView.show();
        }
    }

    /**
     * 切换到手势登录
     */
    private void switchToGestureLogin() {
        // The gesture layout appears only when a matching startGesture flag was found. Otherwise a
        // toast is shown and the mode stays as it was.
        if (!mGesturePassOn) {
            ToastUtils.showLongToast(this, "您还未设置过手势密码");
        } else {
            mGestureLayout.setVisibility(View.VISIBLE);
            mSignInLayout.setVisibility(View.GONE);
            mBottomLeftTV.setText("数字密码登录");
            mBottomRightTV.setText("指纹登录");
            mCurrentLoginMode = LOGIN_MODE_GESTURE;
        }
    }

    // ========================= 登录逻辑 =========================

    /**
     * 手势密码登录
     */
    private void loginWithGesture(String lockPattern) {
        // Logs in with a gesture by hashing the stored UserId, the device id and the pattern, then
        // posting the result as AccPin with LogType 1.
        String tempGesturePass;
        // Both stored values are encrypted. The default for each is DesCipher.encrypt(""), passed
        // back through decrypt. If either result is empty, the method returns silently, with no
        // request and no message.
        String signOnDevUniId = DesCipher.decrypt(GestureSettingHelper.getString(
                this, "UserId", DesCipher.encrypt("")));
        final String signOnAccount = DesCipher.decrypt(GestureSettingHelper.getString(
                this, "UserName", DesCipher.encrypt("")));

        if (TextUtils.isEmpty(signOnDevUniId) || TextUtils.isEmpty(signOnAccount)) {
            return;
        }

        Map<String, String> requestParams = new HashMap<>();
        StringBuilder signOnString = new StringBuilder();
        // Builds the string that is hashed. For example, stored UserId U1, device id D9 and
        // pattern "0125" give "U1|D9|0125", which is hashed with CommonUtils.sha1.
        signOnString.append(signOnDevUniId).append("|").append(
                DeviceUtils.getDeviceId2(this)).append("|")
                .append(lockPattern);

        // Any exception from hashing, encoding or building the request is printed and swallowed,
        // and the user sees nothing. Because maskDialog.show comes after those steps, a failure
        // there leaves no mask on screen.
        try {
            tempGesturePass = CommonUtils.sha1(signOnString.toString());
            // This gesture path sends LogType 1; password sends 0 and fingerprint sends 2.
            // CityName comes from the static CityHolder value.
            requestParams.put("LogType", "1");
            requestParams.put("Mobile", signOnAccount);
            requestParams.put("CityName", CityHolder.cityName);
            // The UTF-8 bytes of the hash string are encrypted under a key built from
            // HttpClient.SECRET_KEY and then encoded into text with ByteEncoder.
            requestParams.put("AccPin", ByteEncoder.encode(CipherUtils.encrypt(CipherUtils.buildKey(
                    HttpClient.SECRET_KEY), tempGesturePass.getBytes("UTF-8"))));

            maskDialog.show();
            // The first JsonCallback handles a successful login and the second handles the error
            // response. maskDialog is passed along with them.
            ApiRequest.postRequest(this, "1001", Integer.valueOf(0),
                    requestParams, new JsonCallback() {

                        @Override
                        public void execute(JSONObject resultJson) {
                            // Response fields are copied into UserBean under the setters shown,
                            // which do not match the keys: Mobile is decrypted into sex, and
                            // UserAvatar goes into token. Later lines read these back by setter
                            // name, so getToken yields the avatar and getSex yields the decrypted
                            // Mobile.
                            UserBean userBean = new UserBean();
                            userBean.setEmail(resultJson.optString("Affiliation"));
                            userBean.setBirthday(resultJson.optString("FingerOnOff"));
                            userBean.setIdCard(resultJson.optString("FirstLogin"));
                            userBean.setUserName(resultJson.optString("IdType"));
                            userBean.setSex(CipherUtils.decrypt(resultJson.optString("Mobile")));
                            userBean.setAvatarUrl(resultJson.optString("SignOnOff"));
                            userBean.setUserId(resultJson.optString("UserId"));
                            userBean.setNickName(resultJson.optString("UserName"));
                            userBean.setPhone(resultJson.optString("UserType"));
                            userBean.setCity(CipherUtils.decrypt(resultJson.optString("IdCode")));
                            userBean.setDepartment(resultJson.optString("UserStatus"));
                            userBean.setPosition(resultJson.optString("PayPinFlag"));
                            userBean.setToken(resultJson.optString("UserAvatar"));
                            userBean.setDepartment(resultJson.optString("UserStatus"));
                            // setUser must run before the flag writes below, because each of them
                            // reads getUser().getUserId().
                            UserManager.getInstance().setUser(userBean);

                            // Stores the account that was used to log in, re-encrypted, so later
                            // starts can prefill and mask it.
                            GestureSettingHelper.putString(LoginActivity.this, "UserName",
                                    DesCipher.encrypt(signOnAccount));

                            // Each flag is stored as encrypt("true|<UserId>") or
                            // encrypt("false|<UserId>"). Only the exact string "1" counts as on,
                            // and a missing key gives "" from optString, which counts as off.
                            // initViews later accepts a flag only when its second part equals the
                            // stored UserId; for example, "true|U1" turns gesture on only while
                            // the stored UserId is U1.
                            if (resultJson.optString("SignOnOff").equals("1"))
                                GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                        DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                                .getUser().getUserId()));
                            else
                                GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                        DesCipher.encrypt("false" + "|"
                                                + UserManager.getInstance().getUser().getUserId()));

                            if (resultJson.optString("FingerOnOff").equals("1"))
                                GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                        DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                                .getUser().getUserId()));
                            else
                                GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                        DesCipher.encrypt("false" + "|"
                                                + UserManager.getInstance().getUser().getUserId()));

                            if (resultJson.optString("FingerPayFlag").equals("1"))
                                GestureSettingHelper.putString(LoginActivity.this, "startFingerPay",
                                        DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                                .getUser().getUserId()));
                            else
                                GestureSettingHelper.putString(LoginActivity.this, "startFingerPay",
                                        DesCipher.encrypt("false" + "|"
                                                + UserManager.getInstance().getUser().getUserId()));

                            // The avatar is stored as "network|<UserAvatar>" only when it is
                            // non-empty. An empty avatar leaves any earlier path in place.
                            if (!TextUtils.isEmpty(userBean.getToken()))
                                GestureSettingHelper.putString(
                                        LoginActivity.this, "UserPhotoPath",
                                        "network" + "|" + userBean.getToken());
                            // The stored UserId and the ids inside the three flags all come from
                            // the response UserId, so they match on the next start.
                            GestureSettingHelper.putString(LoginActivity.this, "UserId",
                                    DesCipher.encrypt(resultJson.optString("UserId")));
                            GestureSettingHelper.putString(
                                    LoginActivity.this, "CPS_LoginUserName",
                                    UserManager.getInstance().getUser().getSex());
                            // Static login state that other screens can read.
                            AppConfig.loggedIn = true;

                            // The action is the package name followed by
                            // ":android.intent.action.login", with extra CPS=true. It is sent
                            // through LocalBroadcastManager, so only receivers in this process
                            // registered for that exact action get it.
                            Intent cpsIntent = new Intent(getPackageName()
                                    + ":android.intent.action.login");
                            cpsIntent.putExtra("CPS", true);
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(cpsIntent);
                            // HomeActivity is started first, and then this screen is finished.
                            ActivityUtils.startActivity(LoginActivity.this,
                                    new Intent(LoginActivity.this, HomeActivity.class));
                            ActivityUtils.finishActivity(LoginActivity.this);
                        }
                    }, new JsonCallback() {
                        @Override
                        public void execute(JSONObject resultJson) {
                            // Every failure shows RespMsg. Only RespCode 100078 also turns off
                            // both quick logins.
                            DialogUtils.showMessage(getRootActivity(),
                                    resultJson.optString("RespMsg"));
                            if ("100078".equals(
                                    resultJson.optString("RespCode"))) {
                                // The flags are overwritten with "false|…" values whose second
                                // part is not a user id. As a result, the next initViews computes
                                // both flags as false.
                                GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                        DesCipher.encrypt("false|startFinger"));
                                GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                        DesCipher.encrypt("false|startGesture"));
                                // Clearing the fields and forcing the password layout makes both
                                // switch methods refuse until a later successful login stores new
                                // flags.
                                mFingerOn = false;
                                mGesturePassOn = false;
                                mGestureLayout.setVisibility(View.GONE);
                                mSignInLayout.setVisibility(View.VISIBLE);
                                mCurrentLoginMode = LOGIN_MODE_PASSWORD;
                                mBottomLeftTV.setText("指纹登录");
                                mBottomRightTV.setText("手势密码登录");
                            }
                        }
                    }, maskDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载用户头像
     */
    private void loadUserPhoto(String path, BitmapFactory.Options options) {
        // The path has the form "<kind>|<location>". It is split on the regex "[|]" because a bare
        // "|" would be regex alternation and would match the empty string. Trailing empty parts
        // are dropped, so "network|" has length 1 and gets the default picture. Only "local" and
        // "network" load an image; any other kind, or an empty part, gets ic_my_user.
        if (TextUtils.isEmpty(path) || path.split("[|]").length < 2) {
            mUserPhotoIV.setImageBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_my_user));
        } else if (TextUtils.isEmpty(path.split("[|]")[0])
                || TextUtils.isEmpty(path.split("[|]")[1])) {
            mUserPhotoIV.setImageBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.ic_my_user));
        } else if ("local".equals(path.split("[|]")[0])) {
            // For "local", the second part is opened as a File. options holds only the bounds of
            // the default drawable, so ImageResizer receives that drawable's width and height. The
            // placeholder shows while loading and on failure.
            Picasso.with(this).load(new File(path.split("[|]")[1]))
                    .transform(new ImageResizer(LoginActivity.this, options.outWidth, options.outHeight))
                    .placeholder(R.drawable.ic_my_user).into(mUserPhotoIV);
        } else if ("network".equals(path.split("[|]")[0])) {
            // For "network", the second part is handed to Picasso as a string location.
            Picasso.with(this).load(path.split("[|]")[1])
                    .transform(new ImageResizer(LoginActivity.this, options.outWidth, options.outHeight))
                    .placeholder(R.drawable.ic_my_user).into(mUserPhotoIV);
        } else {
            mUserPhotoIV.setImageBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.ic_my_user));
        }
    }

    /**
     * 数字密码登录
     */
    private void loginWithPassword(String timestamp) {
        // Posts the password login. It must follow fetchTimestamp, which supplies the timestamp
        // that the password field uses to produce AccPin.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("LogType", "0");
        // When the field contains '*', it is still showing the masked account put there by
        // setupTextWatchers, so the real account is decrypted from storage. Otherwise the trimmed
        // typed text is sent.
        requestParams.put("Mobile", mAccountEditText.getText().toString().trim().contains("*") ?
                DesCipher.decrypt(GestureSettingHelper.getString(
                        this, "UserName", DesCipher.encrypt("")))
                : mAccountEditText.getText().toString().trim());
        // The password leaves the field only through getValue with the server timestamp. This path
        // sends no CityName, unlike gesture and fingerprint.
        requestParams.put("AccPin", mPwdEditText.getValue(timestamp));

        maskDialog.show();
        ApiRequest.postRequest(this, "1001", Integer.valueOf(0),
                requestParams,
                new JsonCallback() {

                    @Override
                    public void execute(JSONObject _resJson) {
                        // Same field mapping as the other two success handlers.
                        UserBean userBean = new UserBean();
                        userBean.setEmail(_resJson.optString("Affiliation"));
                        userBean.setBirthday(_resJson.optString("FingerOnOff"));
                        userBean.setIdCard(_resJson.optString("FirstLogin"));
                        userBean.setUserName(_resJson.optString("IdType"));
                        userBean.setSex(CipherUtils.decrypt(_resJson.optString("Mobile")));
                        userBean.setAvatarUrl(_resJson.optString("SignOnOff"));
                        userBean.setUserId(_resJson.optString("UserId"));
                        userBean.setNickName(_resJson.optString("UserName"));
                        userBean.setPhone(_resJson.optString("UserType"));
                        userBean.setCity(CipherUtils.decrypt(_resJson.optString("IdCode")));
                        userBean.setDepartment(_resJson.optString("UserStatus"));
                        userBean.setPosition(_resJson.optString("PayPinFlag"));
                        userBean.setToken(_resJson.optString("UserAvatar"));
                        userBean.setDepartment(_resJson.optString("UserStatus"));
                        UserManager.getInstance().setUser(userBean);
                        // Same flag format as in loginWithGesture, bound to the response UserId.
                        if (_resJson.optString("SignOnOff").equals("1"))
                            GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                    DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                            .getUser().getUserId()));
                        else
                            GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                    DesCipher.encrypt("false" + "|" + UserManager.getInstance()
                                            .getUser().getUserId()));

                        if (_resJson.optString("FingerOnOff").equals("1"))
                            GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                    DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                            .getUser().getUserId()));
                        else
                            GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                    DesCipher.encrypt("false" + "|" + UserManager.getInstance()
                                            .getUser().getUserId()));

                        if (_resJson.optString("FingerPayFlag").equals("1"))
                            GestureSettingHelper.putString(LoginActivity.this, "startFingerPay",
                                    DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                            .getUser().getUserId()));
                        else
                            GestureSettingHelper.putString(LoginActivity.this, "startFingerPay",
                                    DesCipher.encrypt("false" + "|" + UserManager.getInstance()
                                            .getUser().getUserId()));


                        Logger.e(_resJson.toString());

                        // The account is overwritten only when it was typed in full. A masked
                        // value means the stored account was already the one used.
                        if (!mAccountEditText.getText().toString().trim().
                                contains("*"))
                            GestureSettingHelper.putString(LoginActivity.this, "UserName",
                                    DesCipher.encrypt(mAccountEditText.getText().toString().trim()));
                        // Unlike the gesture and fingerprint paths, this path writes an empty path
                        // when there is no avatar, so loadUserPhoto falls back to the default
                        // picture on later starts.
                        if (!TextUtils.isEmpty(userBean.getToken()))
                            GestureSettingHelper.putString(LoginActivity.this, "UserPhotoPath",
                                    "network" + "|" + userBean.getToken());
                        else
                            GestureSettingHelper.putString(LoginActivity.this, "UserPhotoPath",
                                    "");
                        GestureSettingHelper.putString(LoginActivity.this, "UserId",
                                DesCipher.encrypt(_resJson.optString("UserId")));
                        GestureSettingHelper.putString(LoginActivity.this, "CPS_LoginUserName",
                                UserManager.getInstance().getUser().getSex());
                        AppConfig.loggedIn = true;

                        Intent cpsIntent = new Intent(getPackageName() +
                                ":android.intent.action.login");
                        cpsIntent.putExtra("CPS", true);
                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(cpsIntent);
                        ActivityUtils.startActivity(LoginActivity.this, new Intent(LoginActivity.this,
                                HomeActivity.class));
                        ActivityUtils.finishActivity(LoginActivity.this);
                    }
                },
                new JsonCallback() {

                    @Override
                    public void execute(JSONObject _resJson) {
                        // Reads the code and message through the ApiRequest key constants. Code
                        // 100002 gets a two-choice dialog built from b_2, labelled 找回密码 and 重新输入;
                        // any other code just shows the message.
                        final b_2 dialog = new
                                b_2(LoginActivity.this);
                        String retCode = _resJson.optString(ApiRequest.respCodeKey);
                        String retMsg = _resJson.optString(ApiRequest.respMsgKey);
                        if ("100002".equals(retCode)) {
                            dialog.a(retMsg);
                            dialog.a(new String[]{"找回密码", "重新输入"});
                            dialog.a(1);
                            dialog.a(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.a(0xff0000ff, 0xff0000ff);
                            dialog.a(
                                    new com.flyco.dialog.listener
                                            .OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            // The double-click guard only skips starting
                                            // LoginPwdResetPreActivity; the dialog is cancelled
                                            // either way.
                                            if (!CommonUtils.isFastDoubleClick()) {
                                                ActivityUtils.startActivity(LoginActivity.this,
                                                        new Intent(LoginActivity.this,
                                                                LoginPwdResetPreActivity.class));
                                            }
                                            dialog.cancel();
                                        }
                                    }, new com.flyco.dialog.listener
                                            .OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            // The second choice empties the password field so it
                                            // can be typed again.
                                            mPwdEditText.clear();
                                            dialog.cancel();
                                        }
                                    });
                            dialog.show();
                        } else {
                            Logger.e(retMsg);
                            DialogUtils.showMessage(LoginActivity.this, retMsg);
                        }
                    }
                }, maskDialog);
    }

    // ========================= UI 初始化 =========================

    /**
     * 初始化控件
     */
    private void initViews() {
        // Wires this activity as the click listener for the submit button, the photo, the close,
        // register and forgot-password texts, and both bottom labels.
        mCloseTV = (TextView) findViewById(R.id.tv_close);
        mForgetPwdTV = (TextView) findViewById(R.id.tv_forget_pwd);
        mRegisterTV = (TextView) findViewById(R.id.tv_register);
        mAccountEditText = (XEditText) findViewById(R.id.et_account);
        mPwdEditText = (PEEditText) findViewById(R.id.et_pwd);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mBottomLeftTV = (TextView) findViewById(
                R.id.tv_bottom_login_choice_left);
        mBottomRightTV = (TextView) findViewById(R.id.tv_bottom_login_choice_right);
        mGestureTipsTV = (TextView) findViewById(R.id.tv_gesture_tips);
        mLockPatternView = (LockPatternView) findViewById(R.id.login_gesture);
        mSignInLayout = (LinearLayout) findViewById(R.id.ll_stand_login);
        mGestureLayout = (LinearLayout) findViewById(R.id.ll_gesture_login);
        mUserPhotoIV = (ImageView) findViewById(R.id.iv_user_photo);
        mSubmitBtn.setOnClickListener(this);
        mUserPhotoIV.setOnClickListener(this);
        mCloseTV.setOnClickListener(this);
        mRegisterTV.setOnClickListener(this);
        mForgetPwdTV.setOnClickListener(this);
        mBottomLeftTV.setOnClickListener(this);
        mBottomRightTV.setOnClickListener(this);
        setupPatternListener();
        PasswordInputHelper.setupPassword(mPwdEditText, 20);
        mGesturePassOn = false;
        // startGesture is read with default "" and then decrypted. The flag is accepted only if it
        // splits into at least two parts, the first is "true" and the second equals the stored
        // UserId. For example, "true|U1" with stored U1 is on, "true|U2" is off, and
        // "false|startGesture" is off.
        String isGestureOn = DesCipher.decrypt(GestureSettingHelper.getString(
                this, "startGesture", ""));
        String userIdInXml = DesCipher.decrypt(GestureSettingHelper.getString(
                this, "UserId", DesCipher.encrypt("")));
        if (!TextUtils.isEmpty(isGestureOn) && isGestureOn.split("[|]").length >= 2) {
            mGesturePassOn = (isGestureOn.split("[|]")[0]).equals
                    ("true") && (isGestureOn.split("[|]")[1]).equals
                    (userIdInXml);
        }

        // startFinger is parsed by the same rule against the same stored UserId.
        String isFingerOn = DesCipher.decrypt(GestureSettingHelper.getString(
                this, "startFinger", ""));
        if (!TextUtils.isEmpty(isFingerOn) && isFingerOn.split("[|]").length >= 2) {
            mFingerOn = (isFingerOn.split("[|]")[0]).equals
                    ("true") && (isFingerOn.split("[|]")[1]).equals
                    (userIdInXml);
        }
        mPwdEditText.clear();

        // The starting mode has a fixed priority: fingerprint first when mFingerOn is true, then
        // gesture, then the password form. The fingerprint branch starts a scan and shows the
        // prompt at once.
        mFingerprintManager = FingerprintManagerCompat.from(LoginActivity.this);
        if (mFingerOn) {
            mCancellationSignal = new CancellationSignal();
            mFingerprintManager.authenticate(null, 0, mCancellationSignal, new MyCallBack(), null);
            mGestureLayout.setVisibility(View.GONE);
            mSignInLayout.setVisibility(View.GONE);
            mBottomLeftTV.setText("数字密码登录");
            mBottomRightTV.setText("手势密码登录");
            mCurrentLoginMode = LOGIN_MODE_FINGERPRINT;
            mAlertView = new AlertView("提示", "请验证指纹", R.drawable.finger, null,
                    new String[]{"取消"}, null, getRootActivity(), AlertView.Style.Alert,
                    new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o,int position) {
                            maskDialog.cancel();
                            mCancellationSignal.cancel();
                        }
                    });
            mAlertView.show();
        } else if (mGesturePassOn) {
            mGestureLayout.setVisibility(View.VISIBLE);
            mSignInLayout.setVisibility(View.GONE);
            mBottomLeftTV.setText("数字密码登录");
            mBottomRightTV.setText("指纹登录");
            mCurrentLoginMode = LOGIN_MODE_GESTURE;
        } else {
            mGestureLayout.setVisibility(View.GONE);
            mSignInLayout.setVisibility(View.VISIBLE);
            mCurrentLoginMode = LOGIN_MODE_PASSWORD;
            mBottomLeftTV.setText("指纹登录");
            mBottomRightTV.setText("手势密码登录");
        }
    }

    /**
     * 设置手势监听器
     */
    private void setupPatternListener() {
        // Only onPatternDetected acts; onPatternStart is empty.
        mLockPatternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Patterns of fewer than 4 cells send no request. They are only reset and cleared
                // after a delay of 600.
                if (pattern.size() < 4) {
                    mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                    mLockPatternView.clearPatternDelayed(600L);
                } else {
                    // Cell indexes are joined with no separator; for example, cells 0, 1, 2 and 5
                    // give "0125", which becomes the last part of the hashed string in
                    // loginWithGesture.
                    StringBuilder buffer = new StringBuilder();
                    for (int i = 0; i < pattern.size(); i++)
                        buffer.append(pattern.get(i).getIndex());
                    loginWithGesture(buffer.toString());
                    mLockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                    mLockPatternView.clearPatternDelayed(600L);
                }
            }
        });
    }

    /**
     * 获取时间戳
     */
    private void fetchTimestamp() {
        // Request 1033 carries no parameters and no failure callback. On success, getString reads
        // Timestamp, which throws JSONException if the key is absent, and loginWithPassword then
        // starts the second request.
        maskDialog.show();
        ApiRequest.postRequest(this, "1033", Integer.valueOf(0), null,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject resultObject) throws JSONException {
                        String _timestamp = resultObject.getString("Timestamp");
                        loginWithPassword(_timestamp);
                    }
                }, null, maskDialog);
    }

    /**
     * 指纹登录
     */
    private void loginWithFingerprint() {
        // Mirrors loginWithGesture, except that the hashed string has no pattern. For example,
        // stored UserId U1 and device id D9 give "U1|D9". It sends LogType 2 and runs only after
        // MyCallBack reports a matching finger.
        String tempFingerPass;
        String signOnDevUniId = DesCipher.decrypt(
                GestureSettingHelper.getString(
                        this, "UserId", DesCipher.encrypt("")));
        final String signOnAccount = DesCipher.decrypt(GestureSettingHelper.getString(
                this, "UserName", DesCipher.encrypt("")));

        // An empty stored UserId or account ends the method silently, even though the scan has
        // already succeeded.
        if (TextUtils.isEmpty(signOnDevUniId) || TextUtils.isEmpty(signOnAccount)) {
            return;
        }
        Map<String, String> requestParams = new HashMap<>();
        StringBuilder signOnString = new StringBuilder();
        signOnString.append(signOnDevUniId).append("|").append(
                DeviceUtils.getDeviceId2(this));
        try {
            tempFingerPass = CommonUtils.sha1(signOnString.toString());
            requestParams.put("LogType", "2");
            requestParams.put("Mobile", signOnAccount);
            requestParams.put("CityName", CityHolder.cityName);
            requestParams.put("AccPin", ByteEncoder.encode(CipherUtils.encrypt(CipherUtils.buildKey(
                    HttpClient.SECRET_KEY), tempFingerPass.getBytes("UTF-8"))));

            maskDialog.show();
            ApiRequest.postRequest(this, "1001", Integer.valueOf(0),
                    requestParams,
                    new JsonCallback() {
                        @Override
                        public void execute(JSONObject resJsonObject) {
                            UserBean userBean = new UserBean();
                            userBean.setEmail(resJsonObject.optString("Affiliation"));
                            userBean.setBirthday(resJsonObject.optString("FingerOnOff"));
                            userBean.setIdCard(resJsonObject.optString("FirstLogin"));
                            userBean.setUserName(resJsonObject.optString("IdType"));
                            userBean.setSex(CipherUtils.decrypt(resJsonObject.optString("Mobile")));
                            userBean.setAvatarUrl(resJsonObject.optString("SignOnOff"));
                            userBean.setUserId(resJsonObject.optString("UserId"));
                            userBean.setNickName(resJsonObject.optString("UserName"));
                            userBean.setPhone(resJsonObject.optString("UserType"));
                            userBean.setCity(CipherUtils.decrypt(resJsonObject.optString("IdCode")));
                            userBean.setDepartment(resJsonObject.optString("UserStatus"));
                            userBean.setPosition(resJsonObject.optString("PayPinFlag"));
                            userBean.setToken(resJsonObject.optString("UserAvatar"));
                            userBean.setDepartment(resJsonObject.optString("UserStatus"));
                            UserManager.getInstance().setUser(userBean);

                            GestureSettingHelper.putString(LoginActivity.this, "UserName",
                                    DesCipher.encrypt(signOnAccount));

                            if (resJsonObject.optString("SignOnOff").equals("1"))
                                GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                        DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                                .getUser().getUserId()));
                            else
                                GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                        DesCipher.encrypt("false" + "|"
                                                + UserManager.getInstance().getUser().getUserId()));

                            if (resJsonObject.optString("FingerOnOff").equals("1"))
                                GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                        DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                                .getUser().getUserId()));
                            else
                                GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                        DesCipher.encrypt("false" + "|"
                                                + UserManager.getInstance().getUser().getUserId()));

                            if (resJsonObject.optString("FingerPayFlag").equals("1"))
                                GestureSettingHelper.putString(LoginActivity.this, "startFingerPay",
                                        DesCipher.encrypt("true" + "|" + UserManager.getInstance()
                                                .getUser().getUserId()));
                            else
                                GestureSettingHelper.putString(LoginActivity.this, "startFingerPay",
                                        DesCipher.encrypt("false" + "|"
                                                + UserManager.getInstance().getUser().getUserId()));

                            if (!TextUtils.isEmpty(userBean.getToken()))
                                GestureSettingHelper.putString(LoginActivity.this,
                                        "UserPhotoPath",
                                        "network" + "|" + userBean.getToken());
                            GestureSettingHelper.putString(LoginActivity.this, "UserId",
                                    DesCipher.encrypt(resJsonObject.optString("UserId")));
                            GestureSettingHelper.putString(LoginActivity.this,
                                    "CPS_LoginUserName",
                                    UserManager.getInstance().getUser().getSex());

                            AppConfig.loggedIn = true;

                            Intent cpsIntent = new Intent(getPackageName()
                                    + ":android.intent.action.login");
                            cpsIntent.putExtra("CPS", true);
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(cpsIntent);
                            ActivityUtils.startActivity(LoginActivity.this,
                                    new Intent(LoginActivity.this, HomeActivity.class));
                            ActivityUtils.finishActivity(LoginActivity.this);
                        }
                    }, new JsonCallback() {
                        @Override
                        public void execute(JSONObject resJsonObject) {
                            DialogUtils.showMessage(getRootActivity(),
                                    resJsonObject.optString("RespMsg"));
                            // RespCode 100079 turns off both quick logins and returns to the
                            // password form, the same way loginWithGesture handles 100078.
                            if ("100079".equals(
                                    resJsonObject.optString("RespCode"))) {
                                GestureSettingHelper.putString(LoginActivity.this, "startFinger",
                                        DesCipher.encrypt("false|startFinger"));
                                GestureSettingHelper.putString(LoginActivity.this, "startGesture",
                                        DesCipher.encrypt("false|startGesture"));
                                mGesturePassOn = false;
                                mFingerOn = false;
                                mGestureLayout.setVisibility(View.GONE);
                                mSignInLayout.setVisibility(View.VISIBLE);
                                mCurrentLoginMode = LOGIN_MODE_PASSWORD;
                                mBottomLeftTV.setText("指纹登录");
                                mBottomRightTV.setText("手势密码登录");
                            }
                        }
                    }, maskDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置文本监听器
     */
    private void setupTextWatchers() {
        // Prefills the account with CommonUtils.maskSensitive of the stored account.
        String signOnAccount = DesCipher.decrypt(GestureSettingHelper.getString(
                this, "UserName", DesCipher.encrypt("")));
        mAccountEditText.setTextToSeparate(CommonUtils.maskSensitive(signOnAccount));
        // A bounds-only decode fills outWidth and outHeight of the default drawable without
        // allocating a bitmap. Those sizes are reused for every avatar load.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_user, opt);
        // UserPhotoPath is read with getPreference and is not decrypted, matching how it is
        // written in plain text.
        final String userPhotoPath = GestureSettingHelper.getPreference(
                this, "UserPhotoPath");
        loadUserPhoto(userPhotoPath, opt);
        mPwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit becomes clickable only when the untrimmed account text is exactly 11
                // characters and CommonUtils accepts the password length. The background and
                // clickable state change only on a transition, not on every keystroke.
                if (mAccountEditText.getText().toString().length() == 11
                        && !CommonUtils.isPasswordLengthInvalid(mPwdEditText)) {
                    if (!mSubmitBtn.isClickable()) {
                        mSubmitBtn.setBackgroundResource(R.drawable.ic_login_submit);
                        mSubmitBtn.setClickable(true);
                    }

                } else {
                    if (mSubmitBtn.isClickable()) {
                        mSubmitBtn.setBackgroundResource(R.drawable.ic_login_disable_submit);
                        mSubmitBtn.setClickable(false);
                    }
                }
                // The avatar follows the account text. Masked text of length 11 shows the stored
                // avatar, and masked text of any other length shows the default. Unmasked text
                // shows the stored avatar only if it equals the decrypted stored account; for
                // example, one changed character switches back to the default.
                if (mAccountEditText.getText().toString().trim().contains("*")) {
                    if (11 == mAccountEditText.getText().toString().trim()
                            .length()) loadUserPhoto(userPhotoPath, opt);
                    else mUserPhotoIV.setImageBitmap(BitmapFactory.decodeResource
                            (getResources(), R.drawable.ic_my_user));
                } else {
                    if (signOnAccount.equals(mAccountEditText.getText().toString().trim()))
                        loadUserPhoto(userPhotoPath, opt);
                    else {
                        mUserPhotoIV.setImageBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.ic_my_user));
                    }
                }
            }
        };


        mAccountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher tests the password as at least 8 characters from getText, not
                // through isPasswordLengthInvalid. The avatar rules below match mPwdWatcher.
                if (mAccountEditText.getText().toString().length() == 11
                        && mPwdEditText.getText().toString().length() >= 8) {
                    if (!mSubmitBtn.isClickable()) {
                        mSubmitBtn.setBackgroundResource(R.drawable.ic_login_submit);
                        mSubmitBtn.setClickable(true);
                    }

                } else {
                    if (mSubmitBtn.isClickable()) {
                        mSubmitBtn.setBackgroundResource(R.drawable.ic_login_disable_submit);
                        mSubmitBtn.setClickable(false);
                    }
                }
                if (mAccountEditText.getText().toString().trim().contains("*")) {
                    if (11 == mAccountEditText.getText().toString().trim()
                            .length())
                        loadUserPhoto(userPhotoPath, opt);
                    else mUserPhotoIV.setImageBitmap(BitmapFactory.decodeResource
                            (getResources(), R.drawable.ic_my_user));
                } else {
                    if (signOnAccount.equals(mAccountEditText.getText().toString().trim()))
                        loadUserPhoto(userPhotoPath, opt);
                    else {
                        mUserPhotoIV.setImageBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.ic_my_user));
                    }
                }
            }
        };
        // The watchers are attached after the prefilled masked text is set, so that text does not
        // trigger them; the avatar was loaded directly above instead.
        mPwdEditText.addTextChangedListener(mPwdWatcher);
        mAccountEditText.addTextChangedListener(mAccountWatcher);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initTitleBar() {
        // Registers this screen in the ActivityUtils list and hides the title bar.
        ActivityUtils.getInstance().addActivity(this);
        getTitleBar().hide();
    }

    @Override
    protected void initData() {
        // initViews must run first, because setupTextWatchers uses the view fields that it
        // assigns.
        initViews();
        setupTextWatchers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The validator checks the account and password fields. Because of short-circuit
                // evaluation, isValid is not reached on a fast double-click. A valid tap starts
                // the chain fetchTimestamp, then loginWithPassword.
                FormValidator formValidator = new FormValidator.Builder(this)
                        .checkMobile(mAccountEditText)
                        .checkLoginPassword(mPwdEditText)
                        .build();
                if (!CommonUtils.isFastDoubleClick() && formValidator.isValid()) {
                    fetchTimestamp();
                }
                break;
            case R.id.tv_close:
                if (!CommonUtils.isFastDoubleClick())
                    ActivityUtils.finishActivity(this);
                break;
            case R.id.tv_forget_pwd:
                if (!CommonUtils.isFastDoubleClick())
                    ActivityUtils.startActivity(this, new Intent(this,
                            LoginPwdResetPreActivity.class));
                break;
            // Register opens RegisterActivity and closes this screen with an animation, whereas
            // forgot-password leaves this screen in place underneath.
            case R.id.tv_register:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.startActivity(this, new Intent(this,
                            RegisterActivity.class));
                    finishWithAnimation();
                }
                break;

            // Both labels are resolved by their current text in switchLoginMode, not by which side
            // was tapped.
            case R.id.tv_bottom_login_choice_left:
                switchLoginMode(mBottomLeftTV);
                break;

            case R.id.tv_bottom_login_choice_right:
                switchLoginMode(mBottomRightTV);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the results of every authenticate call started in initViews or
     * switchToFingerprintLogin. A success runs loginWithFingerprint, and help messages are
     * ignored.
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            loginWithFingerprint();
        }

        @Override
        public void onAuthenticationHelp(int errMsgId,
                      CharSequence errString) {

        }

        @Override
        public void onAuthenticationError(int helpMsgId, CharSequence helpString) {
            // The prompt is dismissed and the field is cleared only when mAlertView.f() returns
            // true.
            if (mAlertView.f()) {
                mAlertView.dismiss();
                mAlertView = null;
            }
            // Every full-width 。 is removed from the error text before it is shown; for example, a
            // message ending in 。 loses that mark.
            String str = helpString.toString();
            String newHelp = helpString.toString();
            if (str.contains("。")) {
                newHelp = str.replace("。", "");
            }
            ToastUtils.showLongToast(getRootActivity(), newHelp);

            // After any error, the password form is restored. mFingerOn stays as it was, so the
            // user can pick fingerprint again.
            mGestureLayout.setVisibility(View.GONE);
            mSignInLayout.setVisibility(View.VISIBLE);
            mCurrentLoginMode = LOGIN_MODE_PASSWORD;
            mBottomLeftTV.setText("指纹登录");
            mBottomRightTV.setText("手势密码登录");
        }

        @Override
        public void onAuthenticationFailed() {
            // Only a toast is shown, and the signal is not cancelled here.
            ToastUtils.showLongToast(getRootActivity(), "指纹验证失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a scan that is still pending so that MyCallBack does not act on a destroyed
        // screen. It then releases the password field before calling super.onDestroy.
        if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
            mCancellationSignal.cancel();
        }
        if (mPwdEditText != null) {
            mPwdEditText.onDestroy();
        }
        super.onDestroy();
    }
}
