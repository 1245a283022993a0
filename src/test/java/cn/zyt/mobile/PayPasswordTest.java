/*
 * Covers the pay-password manager screen and its set, update and reset flows, logging in first and
 * reaching screens by route or by the item on Home's tab index 3. Results are checked through
 * toasts, the activities started and finished, and the PayPin and PayPinFlag fields on the
 * gateway's user record. The user "13787654321" has no pay password, while MOBILE has one, which
 * decides whether the manager shows its setting row. cardMode fills and submits the card-mode
 * reset and leaves the outcome to its caller. code reads the newest outbox SMS and requires its
 * type to be "906".
 */
package cn.zyt.mobile;

import static cn.zyt.mobile.LoginTest.MOBILE;
import static cn.zyt.mobile.LoginTest.PASSWORD;
import static cn.zyt.mobile.LoginTest.dialogShows;
import static cn.zyt.mobile.LoginTest.dialogView;
import static cn.zyt.mobile.LoginTest.find;
import static cn.zyt.mobile.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdResetCardModeActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdResetIDModeActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdSettingCfmActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdSettingPreActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdUpdateAcitivity;
import com.melvitix.iap.util.UserManager;
import org.junit.Before;
import org.junit.Test;

/** The pay password: its manager screen, set, update, and reset by ID or by card, against the stand-ins. */
public class PayPasswordTest extends AppTest {

    /**
     * Card the card-mode reset is filled with; with PIN "123456" the reset succeeds, and with
     * "123457" it fails.
     */
    static final String CARD = "2336100000012345";

    Activity home;

    @Before
    public void startHome() throws Exception {
        home = AppRunner.home();
    }

    @Test
    public void managerSetsTheFirstPayPasswordTwiceThenHidesItsSettingRow() throws Exception {
        // This user has no pay password yet, so the manager shows its setting row.
        LoginTest.passwordLogin("13787654321", "li88pass");
        Activity manager = route("PayPwdManager");
        View setting = manager.findViewById(R.id.ll_paypwdsetting);
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        Activity pre = AppRunner.start(AppRunner.nextStarted(manager));
        assertEquals(PayPwdSettingPreActivity.class, pre.getClass());
        // Reaching the setting step is recorded as a request for the PayPwdSetting client page.
        assertTrue(servers.requests.contains("/clients/app?id=PayPwdSetting"));
        ((TextView) pre.findViewById(R.id.password)).append("246801");
        Activity cfm = AppRunner.start(AppRunner.nextStarted(pre));
        assertEquals(PayPwdSettingCfmActivity.class, cfm.getClass());
        TextView pin = cfm.findViewById(R.id.password);
        pin.append("246802");
        // A different PIN on the confirm step shows the mismatch toast at once; re-entering the
        // first PIN then completes the setting.
        assertEquals("两次输入的支付密码不一致，请重新输入", toast());
        pin.setText("");
        pin.append("246801");
        assertTrue(AppRunner.runUntil(() -> "支付密码设置成功".equals(toast())));
        // Success updates the in-memory user's flag to "1" and hides the manager's setting row
        // without reopening the manager.
        assertEquals("1", UserManager.getInstance().getUser().getPayPinFlag());
        assertEquals(View.GONE, setting.getVisibility());
        assertEquals("246801", user("13787654321").get("PayPin").getAsString());
        // Both steps finish after success, so the flow returns to the manager.
        assertTrue(AppRunner.runUntil(() -> cfm.isFinishing() && pre.isFinishing()));
    }

    @Test
    public void updateRefusesAWrongOldPayPasswordThenChangesIt() throws Exception {
        LoginTest.passwordLogin(MOBILE, PASSWORD);
        Activity manager = route("PayPwdManager");
        // MOBILE already has a pay password, so the setting row is gone and the update row is
        // used.
        assertEquals(View.GONE, manager.findViewById(R.id.ll_paypwdsetting).getVisibility());
        manager.findViewById(R.id.ll_paypwdupdate).performClick();
        Activity update = AppRunner.start(AppRunner.nextStarted(manager));
        assertEquals(PayPwdUpdateAcitivity.class, update.getClass());
        TextView old = update.findViewById(R.id.et_default_pwd);
        // "111111" is refused, while "135790" is accepted on the second submit as MOBILE's current
        // pay password.
        old.append("111111");
        ((TextView) update.findViewById(R.id.et_new_pwd)).append("112233");
        ((TextView) update.findViewById(R.id.et_confirm_pwd)).append("112233");
        taps();
        update.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> "原支付密码错误".equals(toast())));
        old.setText("");
        old.append("135790");
        taps();
        update.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> "支付密码修改成功".equals(toast())));
        assertTrue(update.isFinishing());
        // The stored PayPin now holds the new value.
        assertEquals("112233", user(MOBILE).get("PayPin").getAsString());
    }

    @Test
    public void resetByNameAndIdSendsTheCodeThenOpensTheSetting() throws Exception {
        LoginTest.passwordLogin(MOBILE, PASSWORD);
        Activity manager = route("PayPwdManager");
        manager.findViewById(R.id.ll_paypwdreset).performClick();
        Activity reset = AppRunner.start(AppRunner.nextStarted(manager));
        assertEquals(PayPwdResetIDModeActivity.class, reset.getClass());
        ((TextView) reset.findViewById(R.id.et_user_name)).setText("王晓明");
        ((TextView) reset.findViewById(R.id.et_id)).setText(PasswordTest.ID);
        taps();
        reset.findViewById(R.id.tv_verify_code).performClick();
        assertTrue(AppRunner.runUntil(() -> reset.getString(R.string.verifycode_has_sended).equals(toast())));
        ((TextView) reset.findViewById(R.id.et_verify_code)).setText(code());
        taps();
        reset.findViewById(R.id.btn_submit).performClick();
        // Submitting starts the setting's first step and finishes the reset, and the gateway's
        // PayPinFlag drops to "0".
        assertEquals(PayPwdSettingPreActivity.class.getName(), AppRunner.nextStarted(reset).getComponent().getClassName());
        assertTrue(reset.isFinishing());
        assertEquals("0", user(MOBILE).get("PayPinFlag").getAsString());
    }

    @Test
    public void resetByCardChecksTheCardsPinThenOpensTheSetting() throws Exception {
        LoginTest.passwordLogin(MOBILE, PASSWORD);
        Activity reset = cardMode("123456");
        // (the success also refreshes Home's pages behind, whose chart shows its own loading dialog there)
        assertTrue(AppRunner.runUntil(() -> dialogShows("重置成功") && AppRunner.settled()));
        // Confirming the success dialog starts the setting's first step.
        find(dialogView(), "确定").performClick();
        assertEquals(PayPwdSettingPreActivity.class.getName(), AppRunner.nextStarted(reset).getComponent().getClassName());
        assertEquals("0", user(MOBILE).get("PayPinFlag").getAsString());
    }

    @Test
    public void payPasswordRoutesAndStepsRefuseWhatTheyMust() throws Exception {
        // logged out, the card-mode reset asks for the login first
        assertEquals(LoginActivity.class.getName(), AppRunner.tapItem(home, 3, "银行卡重置支付密码").getComponent().getClassName());
        // a wrong card PIN: the card mode fails
        LoginTest.passwordLogin(MOBILE, PASSWORD);
        Activity failed = cardMode("123457");
        // A wrong card PIN ends in the failure dialog instead of success.
        assertTrue(AppRunner.runUntil(() -> dialogShows("验证失败")));
        // its 更换验证方式 opens the ID mode
        find(dialogView(), "更换验证方式").performClick();
        assertEquals(PayPwdResetIDModeActivity.class.getName(), AppRunner.nextStarted(failed).getComponent().getClassName());
        // The failed card check leaves PayPinFlag at "1".
        assertEquals("1", user(MOBILE).get("PayPinFlag").getAsString());
        // the ID mode, by the card mode's 更换验证方式, sends no code for a name that isn't the user's
        Activity card = AppRunner.start(AppRunner.tapItem(home, 3, "银行卡重置支付密码"));
        taps();
        // The card screen's switch link is found by its text in the whole window and tapped
        // through LoginTest.tap.
        LoginTest.tap(HomeTest.find(card.getWindow().getDecorView(), "更换验证方式"));
        Activity idMode = AppRunner.start(AppRunner.nextStarted(card));
        assertEquals(PayPwdResetIDModeActivity.class, idMode.getClass());
        ((TextView) idMode.findViewById(R.id.et_user_name)).setText("王小明");
        ((TextView) idMode.findViewById(R.id.et_id)).setText(PasswordTest.ID);
        taps();
        idMode.findViewById(R.id.tv_verify_code).performClick();
        // A name differing by one character from the registered one is refused, and the toast
        // comes back instead of the sent notice.
        assertTrue(AppRunner.runUntil(() -> "姓名或身份证号与注册信息不符".equals(toast())));
        // without a pay password the update route asks to set one
        LoginTest.passwordLogin("13787654321", "li88pass");
        // For a user without a pay password, the PayPwdUpdate route starts nothing and shows a
        // toast asking for one to be set first.
        assertNull(AppRunner.route(home, "PayPwdUpdate"));
        assertEquals("请先设置支付密码", toast());
    }

    /** The card-mode reset from its item on the 我的 tab, filled in with the card's PIN and submitted. */
    Activity cardMode(String cardPin) throws Exception {
        // The helper stops after the submit click; callers wait for the success or failure dialog
        // themselves.
        Activity reset = AppRunner.start(AppRunner.tapItem(home, 3, "银行卡重置支付密码"));
        assertEquals(PayPwdResetCardModeActivity.class, reset.getClass());
        ((TextView) reset.findViewById(R.id.et_bank_card)).setText(CARD);
        ((TextView) reset.findViewById(R.id.et_bank_card_pwd)).append(cardPin);
        ((TextView) reset.findViewById(R.id.et_id)).setText(PasswordTest.ID);
        taps();
        reset.findViewById(R.id.tv_verify_code).performClick();
        // Waiting for the sent toast makes sure the SMS is in the outbox before code() reads its
        // last entry.
        assertTrue(AppRunner.runUntil(() -> reset.getString(R.string.verifycode_has_sended).equals(toast())));
        ((TextView) reset.findViewById(R.id.et_verify_code)).setText(code());
        taps();
        reset.findViewById(R.id.btn_submit).performClick();
        return reset;
    }

    Activity route(String url) throws Exception {
        return AppRunner.start(AppRunner.route(home, url));
    }

    /** The last pay-password reset code (906) sent. */
    String code() {
        // Only the newest outbox entry is looked at; a type other than "906" fails the test rather
        // than searching further back.
        JsonObject sms = servers.gateway().outbox.get(servers.gateway().outbox.size() - 1);
        assertEquals("906", sms.get("Type").getAsString());
        return sms.get("Code").getAsString();
    }

    JsonObject user(String mobile) {
        // The record is read fresh on each call, so updates made during the test are visible.
        return servers.gateway().userByMobile(mobile);
    }
}
