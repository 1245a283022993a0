/*
 * Exercises the login-password reset and update screens and the gesture and fingerprint login
 * switches. Each test drives real activities from Home and checks both the toasts the app shows
 * and the state recorded on the gateway's user record. Setup gives the device an id and a
 * fingerprint reader with one enrolled finger before Home starts, so fingerprint checks see
 * supported hardware unless a test changes that. Each screen is driven, then the Intent it started
 * is taken with AppRunner.nextStarted and launched with AppRunner.start. confirmPassword answers
 * the password dialog the switches raise, fill submits the SMS step, and code reads back the code
 * actually sent.
 */
package cn.zyt.mobile;

import static cn.zyt.mobile.LoginTest.MOBILE;
import static cn.zyt.mobile.LoginTest.PASSWORD;
import static cn.zyt.mobile.LoginTest.dialogShows;
import static cn.zyt.mobile.LoginTest.dialogView;
import static cn.zyt.mobile.LoginTest.find;
import static cn.zyt.mobile.LoginTest.fingerprint;
import static cn.zyt.mobile.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.pwdmanager.GestureSettingPreActivity;
import com.melvitix.iap.ui.pwdmanager.LoginPwdResetAuthActivity;
import com.melvitix.iap.ui.pwdmanager.LoginPwdResetCfmActivity;
import com.melvitix.iap.ui.pwdmanager.LoginPwdResetPreActivity;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.view.LockPatternView;
import com.melvitix.iap.view.SwitchView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Login password reset and update, gesture and fingerprint login settings, against the stand-in gateway. */
public class PasswordTest extends AppTest {

    /**
     * New password for the reset and update flows; the confirm step accepts it, unlike the
     * digits-only "12345678" in the refusal test.
     */
    static final String NEW = "wang2026b";
    /**
     * ID the reset steps compare against MOBILE's registered user; "310101198805120028", which
     * differs only in its last digits, is refused.
     */
    static final String ID = "310101198805120036";

    Activity home;

    @Before
    public void phone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id is set before Home starts, so the app sees it from its first launch.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(LoginTest.DEVICE);
        // The feature flag, the detected hardware and one enrolled finger together make
        // fingerprint login available by default; the fingerprint test changes the last two to
        // reach its refusal toasts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(1);
        // Home starts only after the phone is set up, so its first screens already see the reader
        // and device id.
        home = AppRunner.home();
    }

    @Test
    public void forgottenLoginPasswordIsResetFromTheLoginScreenThenOnlyTheNewOneLogsIn() throws Exception {
        Activity login = route("login");
        taps();
        // The forgotten-password link starts the reset's first step, where the mobile is entered.
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity pre = AppRunner.start(AppRunner.nextStarted(login));
        ((TextView) pre.findViewById(R.id.et_phone)).setText(MOBILE);
        pre.findViewById(R.id.btn_submit).performClick();
        Activity auth = AppRunner.start(AppRunner.nextStarted(pre));
        // a real-name user (UserType 1) gives the ID too
        assertEquals(View.VISIBLE, auth.findViewById(R.id.ll_id).getVisibility());
        // Requesting the code puts an SMS into the gateway outbox; the toast confirms the send
        // before code("905") reads the code back.
        auth.findViewById(R.id.tv_verify_code).performClick();
        assertTrue(AppRunner.runUntil(() -> "短信验证码已发送至您的手机".equals(toast())));
        // The code read from the outbox is typed along with the registered ID, so both checks pass
        // and the confirm step starts.
        fill(auth, code("905"), ID);
        Activity cfm = AppRunner.start(AppRunner.nextStarted(auth));
        ((TextView) cfm.findViewById(R.id.et_new_pwd)).append(NEW);
        ((TextView) cfm.findViewById(R.id.et_confirm_pwd)).append(NEW);
        // Submitting matching passwords ends the reset with a logout, so the next started Intent
        // is the login screen rather than Home.
        cfm.findViewById(R.id.btn_submit).performClick();
        // logged out, the flow ends on the login screen
        Intent next = AppRunner.nextStarted(cfm);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录密码重置成功", toast());
        // The last five transactions must appear in exactly this order; the test pins the sequence
        // the reset produces.
        assertEquals(Arrays.asList("1032", "1003", "1050", "1033", "1057"), servers.transLog.subList(servers.transLog.size() - 5,
                servers.transLog.size()));
        login = AppRunner.start(next);
        // The old password now fails with the error dialog, which shows the reset replaced it.
        LoginTest.type(login, MOBILE, PASSWORD);
        login.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> dialogShows("登录密码错误")));
        LoginTest.passwordLogin(MOBILE, NEW);
        // logged in, the item asks for the user's type and opens the SMS step for the user's mobile
        auth = AppRunner.start(AppRunner.tapItem(home, 3, "重置登录密码"));
        // The logged-in user's mobile is shown masked, with its middle four digits replaced by
        // asterisks.
        assertEquals("139****5678", ((TextView) auth.findViewById(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void resetStepsRefuseAnUnknownMobileAWrongCodeOrIdAndWeakOrDifferentPasswords() throws Exception {
        // the failed login's dialog offers the reset
        Activity login = route("login");
        // "wang2025b" is a wrong password for MOBILE, so the login fails with the dialog whose
        // button leads into the reset.
        LoginTest.type(login, MOBILE, "wang2025b");
        login.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> dialogShows("登录密码错误")));
        taps();
        find(dialogView(), "找回密码").performClick();
        Intent next = AppRunner.nextStarted(login);
        assertEquals(LoginPwdResetPreActivity.class.getName(), next.getComponent().getClassName());
        Activity pre = AppRunner.start(next);
        ((TextView) pre.findViewById(R.id.et_phone)).setText("13900000000");
        pre.findViewById(R.id.btn_submit).performClick();
        // An unregistered mobile stops the first step with a toast; the same screen is then reused
        // with the right mobile.
        assertTrue(AppRunner.runUntil(() -> "该手机号尚未注册".equals(toast())));
        ((TextView) pre.findViewById(R.id.et_phone)).setText(MOBILE);
        pre.findViewById(R.id.btn_submit).performClick();
        Activity auth = AppRunner.start(AppRunner.nextStarted(pre));
        auth.findViewById(R.id.tv_verify_code).performClick();
        // Waiting until the outbox holds exactly one SMS confirms the code request went out before
        // its value is read.
        assertTrue(AppRunner.runUntil(() -> servers.gateway().outbox.size() == 1));
        String code = code("905");
        // The wrong code can never equal the real one: "000000" is used unless that is the code
        // sent, in which case "000001" is used.
        fill(auth, code.equals("000000") ? "000001" : "000000", ID);
        assertTrue(AppRunner.runUntil(() -> "短信验证码错误".equals(toast())));
        // The right code with the wrong ID fails on the ID check alone.
        fill(auth, code, "310101198805120028");
        assertTrue(AppRunner.runUntil(() -> "身份证号与注册信息不符".equals(toast())));
        fill(auth, code, ID);
        Activity cfm = AppRunner.start(AppRunner.nextStarted(auth));
        assertEquals(LoginPwdResetCfmActivity.class, cfm.getClass());
        TextView pwd = cfm.findViewById(R.id.et_new_pwd);
        TextView confirm = cfm.findViewById(R.id.et_confirm_pwd);
        // An all-digit password of valid length is refused by the format rule, which shows as a
        // toast at once with no wait.
        pwd.append("12345678");
        confirm.append("12345678");
        cfm.findViewById(R.id.btn_submit).performClick();
        assertEquals("登录密码须为8-20位字母、数字或符号的组合", toast());
        // Clearing before append makes NEW replace the field's value; the confirm field still
        // holds "12345678", so the mismatch toast follows.
        pwd.setText("");
        pwd.append(NEW);
        cfm.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次输入的密码不一致，请重新输入", toast());
        // None of the refused attempts changed the stored password on the gateway record.
        assertEquals(PASSWORD, servers.gateway().userByMobile(MOBILE).get("Password").getAsString());
    }

    @Test
    public void loginPasswordUpdateRefusesAWrongOldPasswordThenTheNewOneLogsIn() throws Exception {
        LoginTest.passwordLogin(MOBILE, PASSWORD);
        Activity update = AppRunner.start(AppRunner.tapItem(home, 3, "修改登录密码"));
        TextView old = update.findViewById(R.id.et_default_pwd);
        old.append("wang2025b");
        ((TextView) update.findViewById(R.id.et_new_pwd)).append(NEW);
        ((TextView) update.findViewById(R.id.et_confirm_pwd)).append(NEW);
        taps();
        update.findViewById(R.id.btn_submit).performClick();
        // A wrong old password is refused by the server, with the toast arriving only after the
        // request, hence runUntil.
        assertTrue(AppRunner.runUntil(() -> "原登录密码错误".equals(toast())));
        old.setText("");
        old.append(PASSWORD);
        taps();
        update.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> "修改成功".equals(toast())));
        assertTrue(update.isFinishing());
        // Only the last two transactions are checked, the ones this update made after the login.
        assertEquals(Arrays.asList("1033", "1008"), servers.transLog.subList(servers.transLog.size() - 2, servers.transLog.size()));
        // Logging in with NEW shows the update took effect.
        LoginTest.passwordLogin(MOBILE, NEW);
    }

    @Test
    public void gestureSwitchOffThenOnWithANewPatternThatTheGestureLoginTakes() throws Exception {
        LoginTest.passwordLogin(MOBILE, PASSWORD);
        Activity setting = route("GestureSetting");
        SwitchView sw = setting.findViewById(R.id.tb_check);
        // Gesture login starts enabled for this user, so the first password-confirmed tap turns it
        // off.
        assertTrue(sw.isOpened());
        confirmPassword(sw, PASSWORD);
        assertTrue(AppRunner.runUntil(() -> !sw.isOpened()));
        // Switching off is recorded as SignOnOff "0", and a fresh login screen then hides its
        // gesture section.
        assertEquals("0", user().get("SignOnOff").getAsString());
        Activity login = AppRunner.start(new Intent(home, LoginActivity.class));
        assertEquals(View.GONE, login.findViewById(R.id.ll_gesture_login).getVisibility());

        // Switching on again does not flip the switch directly; after the password it starts the
        // pattern setup screen.
        confirmPassword(sw, PASSWORD);
        Activity pre = AppRunner.start(AppRunner.nextStarted(setting));
        assertEquals(GestureSettingPreActivity.class, pre.getClass());
        // A three-point pattern is refused for its length and leaves the first drawing still to be
        // made.
        LoginTest.draw(pre.findViewById(R.id.gesture_view), 0, 1, 2);
        assertEquals(pre.getString(R.string.gesture_length), toast());
        // The five-point pattern is accepted as the first drawing, and the tip asks for it again.
        LoginTest.draw(pre.findViewById(R.id.gesture_view), 0, 3, 6, 7, 8);
        assertEquals("再次绘制解锁图案", ((TextView) pre.findViewById(R.id.tv_gesture_tips)).getText().toString());
        // A different four-point second drawing shows the mismatch toast, starts a fresh setup
        // screen and finishes this one.
        LoginTest.draw(pre.findViewById(R.id.gesture_view), 0, 3, 6, 7);
        assertEquals(pre.getString(R.string.gesture_difference), toast());
        Activity again = AppRunner.start(AppRunner.nextStarted(pre));
        assertTrue(pre.isFinishing());
        LoginTest.draw(again.findViewById(R.id.gesture_view), 0, 3, 6, 7, 8);
        // Drawing the same five points twice on the new screen completes setup, recorded as
        // SignOnOff "1".
        LoginTest.draw(again.findViewById(R.id.gesture_view), 0, 3, 6, 7, 8);
        assertTrue(AppRunner.runUntil(() -> "手势密码设置成功".equals(toast())));
        assertEquals("1", user().get("SignOnOff").getAsString());

        login = AppRunner.start(new Intent(home, LoginActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_gesture_login).getVisibility());
        // The same pattern drawn on the login screen starts Home with no password.
        LoginTest.draw(login.findViewById(R.id.login_gesture), 0, 3, 6, 7, 8);
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void fingerprintLoginAndPaySwitchesCheckTheReaderAndThePasswordThenTheFingerprintLogsIn() throws Exception {
        LoginTest.passwordLogin(MOBILE, PASSWORD);
        Activity setting = route("FingerPrintSetting");
        SwitchView loginSwitch = setting.findViewById(R.id.tb_check_login);
        SwitchView paySwitch = setting.findViewById(R.id.tb_check_pay);
        // Both switches check the reader on tap, before any password dialog: no hardware gives one
        // toast, and no enrolled finger gives another.
        fingerprint().setIsHardwareDetected(false);
        loginSwitch.performClick();
        assertEquals("该设备不支持指纹", toast());
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(0);
        paySwitch.performClick();
        assertEquals("该设备还未注册指纹", toast());
        fingerprint().setDefaultFingerprints(1);
        confirmPassword(loginSwitch, "wang2025b");
        // A wrong password typed in the switch's dialog is refused with a server-side toast.
        assertTrue(AppRunner.runUntil(() -> "登录密码错误".equals(toast())));

        confirmPassword(loginSwitch, PASSWORD);
        assertTrue(AppRunner.runUntil(() -> dialogShows("请验证指纹")));
        // After the right password, a fingerprint dialog appears; success opens the switch and
        // sets FingerOnOff to "1".
        fingerprint().authenticationSucceeds();
        assertTrue(AppRunner.runUntil(() -> loginSwitch.isOpened()));
        assertEquals("1", user().get("FingerOnOff").getAsString());
        // The switch also stores an encrypted preference, which DesCipher decrypts to
        // "true|100001"; the pay switch stores the same form under its own key.
        assertEquals("true|100001", DesCipher.decrypt(GestureSettingHelper.getPreference(setting, "startFinger")));
        confirmPassword(paySwitch, PASSWORD);
        assertTrue(AppRunner.runUntil(() -> dialogShows("请验证指纹")));
        fingerprint().authenticationSucceeds();
        assertTrue(AppRunner.runUntil(() -> paySwitch.isOpened()));
        assertEquals("1", user().get("FingerPayFlag").getAsString());
        assertEquals("true|100001", DesCipher.decrypt(GestureSettingHelper.getPreference(setting, "startFingerPay")));

        Activity login = AppRunner.start(new Intent(home, LoginActivity.class));
        // With fingerprint login on, the login screen asks for the fingerprint as soon as it
        // starts, and success starts Home.
        assertTrue(dialogShows("请验证指纹"));
        fingerprint().authenticationSucceeds();
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
    }

    /** The screen the route opens from Home. */
    Activity route(String url) throws Exception {
        return AppRunner.start(AppRunner.route(home, url));
    }

    /** Taps the switch and confirms the login password it asks for. */
    static void confirmPassword(SwitchView sw, String pwd) throws Exception {
        taps();
        sw.performClick();
        // The dialog must be showing as soon as the click returns; callers wait with runUntil only
        // for what the confirm then does.
        assertTrue(dialogShows("请输入登录密码"));
        ((TextView) dialogView().findViewById(R.id.pe_login_pwd)).append(pwd);
        // The dialog's confirm button is found by its text "确定" and clicked.
        find(dialogView(), "确定").performClick();
    }

    /** The SMS step filled in and submitted. */
    static void fill(Activity auth, String code, String id) throws Exception {
        ((TextView) auth.findViewById(R.id.et_verify_code)).setText(code);
        ((TextView) auth.findViewById(R.id.et_id)).setText(id);
        taps();
        auth.findViewById(R.id.btn_submit).performClick();
    }

    /** The last SMS code of this type the user's phone got. */
    String code(String type) {
        // The outbox is walked from its newest entry backwards, so the most recent code of the
        // type wins; no match fails the test instead of returning null.
        for (int i = servers.gateway().outbox.size() - 1; i >= 0; i--) {
            JsonObject sms = servers.gateway().outbox.get(i);
            if (sms.get("Type").getAsString().equals(type)) {
                return sms.get("Code").getAsString();
            }
        }
        throw new AssertionError("no SMS of type " + type);
    }

    JsonObject user() {
        // The record is read on every call, so changes made by the switches and resets are
        // visible.
        return servers.gateway().userByMobile(MOBILE);
    }
}
