/*
 * Drives the real-name authentication screens under Robolectric, starting from a logged-in Home.
 * Routes are fired through RouterControl from Home, and AppRunner launches each Intent they start
 * so the test can fill the screen and read the toast or dialog it shows. The primary test edits
 * the gateway's user record before login so the user starts without authentication. It then checks
 * the form's local validation, the gateway's refusal, and the record's fields after success. The
 * advanced test feeds cancelled and recognised results by hand to the ID photo requests the screen
 * started, then waits for the submit to reach the gateway.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.auth.AuthAdvancedLevelActivity;
import com.melvitix.iap.ui.auth.AuthCheckSIDCardActivity;
import com.melvitix.iap.ui.auth.AuthPrimaryLevelActivity;
import com.melvitix.iap.ui.cardmanager.CardManagerActivity;
import com.melvitix.iap.util.UserManager;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Real-name authentication, primary (the form) and advanced (the ID card photos), from Home, logged in. */
public class AuthTest extends AppTest {

    /**
     * Set by each test before route is called; route dispatches from it, so it must hold the
     * logged-in Home.
     */
    Activity home;

    /**
     * Returns the next Intent Home started after routing, or null when the router started nothing;
     * the first test relies on that null to see the gated route held back.
     */
    Intent route(String json) throws Exception {
        RouterControl.getInstance(home).routeJson(home, json, null);
        return AppRunner.nextStarted(home);
    }

    /** Fills the primary form and submits it; the message it shows, if any. */
    static void submit(Activity form, String name, String id, String card, String mobile) throws Exception {
        // All four fields are cleared first, so one form can be submitted several times and each
        // call starts from empty input rather than adding to the last values.
        for (int field : new int[] {R.id.et_username, R.id.et_id, R.id.et_bank_card, R.id.et_phone}) {
            ((TextView) form.findViewById(field)).setText("");
        }
        ((TextView) form.findViewById(R.id.et_username)).append(name);
        ((TextView) form.findViewById(R.id.et_id)).append(id);
        ((TextView) form.findViewById(R.id.et_bank_card)).append(card);
        ((TextView) form.findViewById(R.id.et_phone)).append(mobile);
        AppTest.taps();
        form.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void primaryAuthFromTheGateChecksTheFormAndLetsTheGatedRoutesThrough() throws Exception {
        // The gateway's user object is changed in place before login, so the app loads a UserType
        // of 0 with empty name and ID code; the same object is read again after the submit to see
        // what the gateway wrote.
        JsonObject user = servers.gateway().userByMobile("13787654321");
        user.addProperty("UserType", "0");
        user.addProperty("UserName", "");
        user.addProperty("IdCode", "");
        home = AppRunner.home();
        LoginTest.passwordLogin("13787654321", "li88pass");
        // With UserType 0 the cardmanager route starts no screen, and the prompt it shows instead
        // offers the button tapped next.
        assertEquals(null, route("{\"Url\":\"cardmanager\"}"));
        CardTest.tap(null, "立即认证");
        Activity form = AppRunner.start(AppRunner.nextStarted(home));
        assertEquals(AuthPrimaryLevelActivity.class, form.getClass());
        // This ID has 18 characters; the second attempt drops its last digit to 17, and the third
        // shortens the card number to 12 digits, each refused by the form itself.
        String id = "330106199203150428";
        submit(form, "", id, "6217001210024567890", "13787654321");
        assertEquals("请输入姓名", LoginTest.toast());
        submit(form, "李娜", "33010619920315042", "6217001210024567890", "13787654321");
        assertEquals("请输入正确的身份证号码", LoginTest.toast());
        submit(form, "李娜", id, "621700121002", "13787654321");
        assertEquals("请输入正确的银行卡号", LoginTest.toast());
        // The three refused submits sent nothing: 1031 is still absent from the gateway's
        // transaction log.
        assertTrue(!servers.transLog.contains("1031"));
        // the gateway refuses a mobile other than the user's
        submit(form, "李娜", id, "6217001210024567890", "13912345678");
        // The mismatch message comes back from the gateway, so the test polls for it instead of
        // reading the toast at once.
        assertTrue(AppRunner.runUntil(() -> "手机号码与注册手机号不一致".equals(LoginTest.toast())));
        submit(form, "李娜", id, "6217001210024567890", "13787654321");
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("初级实名认证成功")));
        // After success the gateway record holds UserType 1 and the submitted ID code.
        assertEquals("1", user.get("UserType").getAsString());
        assertEquals(id, user.get("IdCode").getAsString());
        CardTest.tap(null, "返回首页");
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(form).getComponent().getClassName());
        // the user's auth status now lets the gated route through; the mobile stays
        assertEquals(CardManagerActivity.class.getName(), route("{\"Url\":\"cardmanager\"}").getComponent().getClassName());
        assertEquals("13787654321", UserManager.getInstance().getUser().getMobile());
    }

    /** An ID card photo as the scan screen saves it. */
    static String photo(String name) throws Exception {
        // Writes a blank 64 by 40 JPEG at quality 90 into the app's cache directory under the
        // given name and returns its path, which is passed as the IMGSavePath extra of a faked
        // recognition result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void advancedAuthScanStopsAtTheLicenceAndSendsBothPhotos() throws Exception {
        home = AppRunner.home();
        LoginTest.passwordLogin("13600000001", "zhao2026y");
        // This user already passes the gate, so the cardmanager route starts the card manager
        // directly.
        Activity manager = AppRunner.start(route("{\"Url\":\"cardmanager\"}"));
        ViewGroup virtual = manager.findViewById(R.id.ll_xuni);
        // The virtual card list fills asynchronously; the test waits for exactly one row before
        // tapping into it.
        assertTrue(AppRunner.runUntil(() -> virtual.getChildCount() == 1));
        CardTest.tap(virtual, "提高额度");
        Activity adv = AppRunner.start(AppRunner.nextStarted(manager));
        assertEquals(AuthAdvancedLevelActivity.class, adv.getClass());
        // the permissions granted, the front opens the scan screen, whose licence check fails and says so
        adv.findViewById(R.id.iv_idcard_front).performClick();
        // The front image starts the scan screen for result with request code 0x9998, the back
        // with 0x9997, so each faked result below is delivered against the intent of its own
        // request.
        ShadowActivity.IntentForResult front = shadowOf(adv).getNextStartedActivityForResult();
        assertEquals(AuthCheckSIDCardActivity.class.getName(), front.intent.getComponent().getClassName());
        assertEquals(0x9998, front.requestCode);
        // The landscape qualifier applies to the scan screen started next and is switched back to
        // portrait right after, so the screens that follow are not affected.
        RuntimeEnvironment.setQualifiers("+land");
        AppRunner.start(front.intent);
        assertEquals("激活失败", ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.setQualifiers("+port");
        // the scan screen closed without a result: nothing to send
        shadowOf(adv).receiveResult(front.intent, Activity.RESULT_CANCELED, null);
        AppTest.taps();
        adv.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传身份证正面", LoginTest.toast());
        // the results a recognition returns (0x9999): the emblem side, then the personal side with name and number
        shadowOf(adv).receiveResult(front.intent, 0x9999,
                new Intent().putExtra("RecogType", "2").putExtra("IMGSavePath", photo("back.jpg")));
        adv.findViewById(R.id.iv_idcard_back).performClick();
        ShadowActivity.IntentForResult back = shadowOf(adv).getNextStartedActivityForResult();
        assertEquals(0x9997, back.requestCode);
        // The front request's earlier result carried RecogType 2 and only a path; this one carries
        // RecogType 1 with name, number and path, so after both the screen has two photos.
        shadowOf(adv).receiveResult(back.intent, 0x9999, new Intent().putExtra("RecogType", "1")
                .putExtra("Name", "赵云").putExtra("ID", "110101199001011237").putExtra("IMGSavePath", photo("front.jpg")));
        // both photos compressed (in the background), the submit sends them
        assertTrue(AppRunner.runUntil(() -> {
            // The submit is clicked again on every poll until 1031 appears in the log, since the
            // photos are compressed in the background and an earlier click may not send; the
            // wrapping exists because the lambda cannot throw the checked exception taps()
            // declares.
            try {
                AppTest.taps();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            adv.findViewById(R.id.btn_submit).performClick();
            return servers.transLog.contains("1031");
        }));
        assertTrue(AppRunner.runUntil(() -> "认证成功".equals(LoginTest.toast())));
        // Both the gateway record and the app's local user hold UserType 2 afterwards.
        assertEquals("2", servers.gateway().userByMobile("13600000001").get("UserType").getAsString());
        assertEquals("2", UserManager.getInstance().getUser().getUserType());
    }
}
