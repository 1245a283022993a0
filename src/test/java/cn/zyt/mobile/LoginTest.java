/*
 * Robolectric tests of login by password, gesture and fingerprint, of logout from Home's "my" page
 * and from CPExitApp, and of a session the server has ended. The @Before method gives the phone a
 * device id and a fingerprint reader with one enrolled print, and registers a local receiver that
 * records the last part of each login and logout action in broadcasts, so tests can check which of
 * them were sent and in what order. Results are read from AppConfig.loggedIn, UserManager, the
 * preferences kept through GestureSettingHelper and read back with DesCipher.decrypt, and
 * servers.transLog. Helpers such as passwordLogin, type, tap, find and the dialog and toast
 * lookups are also used by HomeTest and HomeFeedTest.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.JsonObject;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.plugins.CPExitApp;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.updatephone.UpdatePhoneActivity;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.LockPatternView;
import com.melvitix.powerenter.PEEditText;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServers;

/** Login by password, gesture and fingerprint, and logout, against the stand-in gateway's users. */
public class LoginTest extends AppTest {

    /** The seed's user 100001 (gesture login set, on the phone with this device id; user 100002 set fingerprint login there). */
    static final String MOBILE = "13912345678";
    static final String PASSWORD = "wang2024a";
    static final String DEVICE = "867530021234567";

    /**
     * The receiver below fills this list; JUnit makes a new test instance for each test, so each
     * test starts with an empty list.
     */
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void phone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id is set before any screen starts, so the app reads this id when it looks up
        // the phone's stored settings.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
        // The system feature, the hardware flag and one enrolled print are all set, so fingerprint
        // login can be offered.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(1);
        IntentFilter filter = new IntentFilter(app.getPackageName() + ":android.intent.action.login");
        filter.addAction(app.getPackageName() + ":android.intent.action.logout");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the part after the last dot is kept, so
                // "<package>:android.intent.action.login" is recorded as "login".
                broadcasts.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
    }

    @Test
    public void passwordLoginFromHomeChecksTheFormThenLogsInAndStoresTheUser() throws Exception {
        Activity home = AppRunner.home();
        View my = myPage(home);
        // Logged out, the "my" page shows the login prompt, and a click on its picture opens the
        // login screen.
        assertNotNull(find(my, "立即登录"));
        my.findViewById(R.id.iv_pic).performClick();
        Intent next = AppRunner.nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = AppRunner.start(next);
        // The log is cleared once the login screen is up, so the check below sees only what the
        // two bad submits sent.
        servers.transLog.clear();
        // A ten-digit mobile number is refused before any request.
        type(login, "1391234567", PASSWORD);
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的手机号码", toast());
        taps();
        // Eight digits alone fail the password rule that the toast states.
        type(login, MOBILE, "12345678");
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals("登录密码须为8-20位字母、数字或符号的组合", toast());
        // Neither refused form sent a request.
        assertTrue(servers.transLog.isEmpty());

        taps();
        type(login, MOBILE, PASSWORD);
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
        // The login first sends 1033, whose answer carries a Timestamp, then 1001 with the
        // password encoded against that Timestamp, as the direct gateway call further down does
        // with PEEditText.getValue.
        assertEquals(Arrays.asList("1033", "1001"), servers.transLog.subList(0, 2));
        assertTrue(login.isFinishing());
        assertTrue(AppConfig.loggedIn);
        assertEquals(MOBILE, UserManager.getInstance().getUser().getMobile());
        assertEquals("310101198805120036", UserManager.getInstance().getUser().getIdCode());
        // The stored account name and gesture flag are kept encrypted; decrypted, the flag reads
        // "true|100001".
        assertEquals(MOBILE, DesCipher.decrypt(GestureSettingHelper.getPreference(login, "UserName")));
        assertEquals("true|100001", DesCipher.decrypt(GestureSettingHelper.getPreference(login, "startGesture")));
        // Exactly one broadcast, the login one.
        assertEquals(Arrays.asList("login"), broadcasts);
        // Home's "my" page greets the user by name
        assertTrue(AppRunner.runUntil(() -> find(my, "王晓明") != null));
    }

    @Test
    public void wrongPasswordOffersFindPasswordOrRetry() throws Exception {
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, MOBILE, "wang2025b");
        login.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> dialogShows("登录密码错误")));
        assertNotNull(find(dialogView(), "找回密码"));
        find(dialogView(), "重新输入").performClick();
        // Retry empties the password field and leaves the app logged out.
        assertEquals(0, ((TextView) login.findViewById(R.id.et_pwd)).length());
        assertFalse(AppConfig.loggedIn);
    }

    @Test
    public void gestureLoginSendsThePatternsPinAndAWrongOneFallsBackToThePassword() throws Exception {
        // The first password login stores the account and the gesture flag the next login screen
        // reads.
        passwordLogin(MOBILE, PASSWORD);
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_gesture_login).getVisibility());
        // Cells 0, 1, 2, 5, 8 trace the top row and then the right column.
        draw(login.findViewById(R.id.login_gesture), 0, 1, 2, 5, 8);
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
        assertTrue(AppConfig.loggedIn);
        // The whole log: the password login's 1033 and 1001, then a single 1001 for the gesture
        // login.
        assertEquals(Arrays.asList("1033", "1001", "1001"), servers.transLog);

        login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Cells 0, 3, 6, 7 are a different pattern, the left column then the bottom middle, and
        // the server refuses it.
        draw(login.findViewById(R.id.login_gesture), 0, 3, 6, 7);
        assertTrue(AppRunner.runUntil(() -> "手势密码验证失败，请使用登录密码登录".equals(toast())));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_stand_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_gesture_login).getVisibility());
        // After the refusal the stored flag reads "false|startGesture", so the next login screen
        // opens in password mode.
        assertEquals("false|startGesture", DesCipher.decrypt(GestureSettingHelper.getPreference(login, "startGesture")));
        // the password mode offers the stored account masked; the login sends the stored one
        assertEquals("139****5678", ((TextView) login.findViewById(R.id.et_account)).getText().toString());
        ((TextView) login.findViewById(R.id.et_pwd)).append(PASSWORD);
        taps();
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void fingerprintLoginAndItsFallbackWhenTheServerRefuses() throws Exception {
        // This second user has fingerprint login set on this phone, so the login screen asks for a
        // print at once.
        passwordLogin("13787654321", "li88pass");
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertTrue(dialogShows("请验证指纹"));
        // The shadow reports a successful match to the screen's pending authentication.
        fingerprint().authenticationSucceeds();
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
        assertEquals("李娜", UserManager.getInstance().getUser().getNickName());

        // fingerprint login switched off on the server (e.g. from another phone)
        servers.gateway().userByMobile("13787654321").addProperty("FingerOnOff", "0");
        login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        fingerprint().authenticationSucceeds();
        assertTrue(AppRunner.runUntil(() -> "指纹验证失败，请使用登录密码登录".equals(toast())));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_stand_login).getVisibility());
        // The refusal leaves the stored fingerprint flag as "false|startFinger".
        assertEquals("false|startFinger", DesCipher.decrypt(GestureSettingHelper.getPreference(login, "startFinger")));
    }

    @Test
    public void theLogoutImageOfHomesMyPageAndCpExitAppLogOut() throws Exception {
        passwordLogin(MOBILE, PASSWORD);
        Activity home = AppRunner.home();
        View my = myPage(home);
        // the logout image is the page's last row, below the income chart
        android.support.v7.widget.RecyclerView list = my.findViewById(R.id.recyclerview);
        // The scroll to the last row is repeated on each poll, since rows grow as their pictures
        // arrive and the last row may move further down.
        assertTrue(AppRunner.runUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return my.findViewById(R.id.iv_bg) != null && my.findViewById(R.id.iv_bg).isShown();
        }));
        // the income chart's account requests are answered first (one answered after the logout ends the session again)
        assertTrue(AppRunner.runUntil(() -> servers.transLog.contains("AcountIncomeExpendSub.do") && AppRunner.settled()));
        my.findViewById(R.id.iv_bg).performClick();
        assertTrue(dialogShows("您确定要退出登录吗"));
        // The log size before the confirm, so a 1004 at or after this index was sent by this
        // logout.
        int sent = servers.transLog.size();
        find(dialogView(), "确定").performClick();
        assertTrue(AppRunner.runUntil(() -> !AppConfig.loggedIn));
        assertEquals(null, UserManager.getInstance().getUser());
        assertTrue(servers.transLog.lastIndexOf("1004") >= sent);
        // The earlier login's broadcast, then the logout's.
        assertEquals(Arrays.asList("login", "logout"), broadcasts);
        // logged out, the same route opens the login screen
        RouterControl.getInstance(home).routeJson(home, "{\"Url\": \"login\"}", null);
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted(home).getComponent().getClassName());

        passwordLogin(MOBILE, PASSWORD);
        // CPExitApp gets the Home activity through a PluginEntity, and it too must end the session
        // with a 1004.
        PluginEntity entity = new PluginEntity();
        entity.setActivity(home);
        int again = servers.transLog.size();
        new CPExitApp().exitApp(entity);
        assertTrue(AppRunner.runUntil(() -> !AppConfig.loggedIn));
        assertTrue(servers.transLog.lastIndexOf("1004") >= again);
    }

    @Test
    public void aSessionEndedOnTheServerAlertsThenOpensTheLoginScreen() throws Exception {
        passwordLogin(MOBILE, PASSWORD);
        // the same user logs in on another phone: this phone's session is replaced (100052)
        String ts = servers.gateway().handle("1033", new JsonObject(), null).body.get("Timestamp").getAsString();
        PEEditText pwd = new PEEditText(RuntimeEnvironment.getApplication());
        pwd.append(PASSWORD);
        JsonObject other = new JsonObject();
        other.addProperty("LogType", "0");
        other.addProperty("Mobile", MOBILE);
        other.addProperty("AccPin", pwd.getValue(ts));
        assertEquals("000000", servers.gateway().handle("1001", other, null).body.get("RespCode").getAsString());
        // The update-phone submit is the app's next request, and it meets the replaced session.
        Activity update = updatePhone("13911112222");
        assertTrue(AppRunner.runUntil(() -> dialogShows("您的账号已在其他设备登录，请重新登录")));
        find(dialogView(), "确认").performClick();
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted(update).getComponent().getClassName());
        assertFalse(AppConfig.loggedIn);
        // Once the alert is confirmed, the stored gesture flag is removed altogether.
        assertEquals(null, GestureSettingHelper.getPreference(update, "startGesture"));
        assertTrue(broadcasts.contains("logout"));

        // the gateway restarts: the session is gone (000018)
        passwordLogin(MOBILE, PASSWORD);
        // The servers are stopped and started afresh, and the field is reassigned so the checks
        // below use the new ones.
        servers.stop();
        servers = StandInServers.start();
        update = updatePhone("13911112222");
        assertTrue(AppRunner.runUntil(() -> dialogShows("会话已超时，请重新登录")));
        assertFalse(AppConfig.loggedIn);
    }

    /** The update-phone screen, filled in and submitted. */
    Activity updatePhone(String mobile) throws Exception {
        // The form is filled with the new number, the password, a verification code of "123456",
        // and then submitted.
        Activity update = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), UpdatePhoneActivity.class));
        ((TextView) update.findViewById(R.id.et_phone)).setText(mobile);
        ((TextView) update.findViewById(R.id.et_pwd)).append(PASSWORD);
        ((TextView) update.findViewById(R.id.et_verify_code)).setText("123456");
        taps();
        update.findViewById(R.id.btn_submit).performClick();
        return update;
    }

    /** Home's "my" tab, selected, with its feed shown. */
    static View myPage(Activity home) throws Exception {
        // The "my" tab title is tapped through its listening parent.
        tap(find(home.findViewById(R.id.ll_tab_container), "我的"));
        ViewGroup pager = home.findViewById(R.id.vp_pager);
        // tv_user appearing on page 3 marks the "my" feed as bound.
        assertTrue(AppRunner.runUntil(() -> pager.getChildAt(3).findViewById(R.id.tv_user) != null));
        return pager.getChildAt(3);
    }

    /** A tap on the view, handled by it or the nearest parent that listens for taps. */
    static void tap(View v) {
        // The walk goes up the parents until one has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The host's fingerprint reader. */
    static ShadowFingerprintManager fingerprint() {
        // The fingerprint system service's Robolectric shadow, through which tests set the reader
        // and report a match.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** A password login on the login screen, as the stored user of this phone. */
    static void passwordLogin(String mobile, String pwd) throws Exception {
        // The login screen is started on its own, and the login must end by starting HomeActivity.
        taps();
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, mobile, pwd);
        login.findViewById(R.id.btn_submit).performClick();
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
    }

    /** Draws the pattern through the given cells (row * 3 + column) on the LockPatternView. */
    static void draw(LockPatternView view, int... cells) {
        // The cell size is the smaller inner side over three; an inner 900 by 900 area gives 300,
        // so cell 5, column 2 and row 1, is touched at x = padding + 750 and y = padding + 450.
        float size = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = view.getPaddingLeft() + size * (cells[i] % 3 + 0.5f);
            float y = view.getPaddingTop() + size * (cells[i] / 3 + 0.5f);
            // Event time i, DOWN on the first cell and MOVE on the rest.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP after the last cell ends the pattern; its point is 0, 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void type(Activity a, String mobile, String pwd) {
        ((TextView) a.findViewById(R.id.et_account)).setText(mobile);
        TextView p = (TextView) a.findViewById(R.id.et_pwd);
        // The field is emptied before the password is appended, so earlier input does not remain.
        p.setText("");
        p.append(pwd);
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The toast's text is read from the txt view in its own layout; null when no toast has
        // been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt)).getText().toString();
    }

    /** Whether the newest showing dialog holds the text. */
    static boolean dialogShows(String text) {
        Dialog d = newestShowing();
        return d != null && find(d.getWindow().getDecorView(), text) != null;
    }

    /** The newest showing dialog's view (one that a screen behind showed and closed is passed over), else the latest one's. */
    static View dialogView() {
        Dialog d = newestShowing();
        // With no dialog still showing, the latest dialog's view is used.
        return (d != null ? d : ShadowDialog.getLatestDialog()).getWindow().getDecorView();
    }

    /**
     * Dialogs shown are scanned from newest to oldest, and the first still showing is returned.
     */
    static Dialog newestShowing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The visible view under root whose text is the given one, or null. */
    static TextView find(View root, String text) {
        // The text is trimmed before the exact match, and children are searched whatever their
        // visibility, unlike HomeTest.find.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
