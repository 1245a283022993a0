/*
 * Drives the pay-code screens end to end under Robolectric, checking each outcome against the
 * screens and the gateway's seeded user data. Each test logs in, then opens screens through route,
 * which starts them from the home activity and keeps every controller in routed so the @After step
 * can pause, stop and destroy them. The QR code is read back off the rendered bitmap with ZXing,
 * giving the text a till would scan. That text is passed to the gateway's tillScan to simulate a
 * merchant charging it. Static helpers fill pay-password dialogs, pick from number pickers and
 * read text views.
 */
package cn.zyt.mobile;

import static cn.zyt.mobile.LoginTest.dialogShows;
import static cn.zyt.mobile.LoginTest.dialogView;
import static cn.zyt.mobile.LoginTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.melvitix.iap.ui.cardmanager.CardAddActivity;
import com.melvitix.iap.ui.paycode.PayCodeActivity;
import com.melvitix.iap.ui.paycode.PayCodeResultActivity;
import com.melvitix.iap.ui.paycode.TransDetailActivity;
import com.melvitix.iap.ui.paysetting.FirstPayAcnoActivity;
import com.melvitix.iap.ui.paysetting.PaySettingActivity;
import com.melvitix.iap.ui.paysetting.SmallPayActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdSettingPreActivity;
import com.melvitix.iap.view.SwitchView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Pay code (route QRCode): the code, a merchant's till scanning it, the pay password, the result and the bill. */
public class PayTest extends AppTest {

    /**
     * Built fresh before every test by startHome; route always starts from it, so no screen state
     * carries over between tests.
     */
    Activity home;

    /** The screens routed to; the host ends them with the process (the pay code's polling ends there). */
    final List<ActivityController<Activity>> routed = new ArrayList<>();

    @Before
    public void startHome() throws Exception {
        home = AppRunner.home();
    }

    @After
    public void endScreens() {
        // Controllers are torn down in the order they were routed, one full pause, stop and
        // destroy sequence each.
        for (ActivityController<Activity> screen : routed) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void payCodeIsScannedByATillThenPaidWithThePayPasswordAndItsBillShows() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity pay = route("QRCode");
        assertEquals(PayCodeActivity.class, pay.getClass());
        TextView hint = pay.findViewById(R.id.tv_defaultCardHint);
        // The hint is read only once both the QR image and the barcode image have been drawn;
        // runUntil reports whether that happened, and the assertion fails if it did not.
        assertTrue(AppRunner.runUntil(() -> code(pay, R.id.iv_2dcode) != null && image(pay, R.id.iv_barcode) != null));
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("(2345)"));
        // another card while the code is shown enlarged: a new code for it, enlarged in its turn
        String first = code(pay, R.id.iv_2dcode);
        // Clicking the small QR image enlarges it, so the card change below happens while the
        // enlarged view iv_code is up.
        pay.findViewById(R.id.iv_2dcode).performClick();
        taps();
        pay.findViewById(R.id.tv_changecard).performClick();
        // Item 1 is the second card; the hint then has to name the card ending (7890).
        pick(1);
        assertTrue(AppRunner.runUntil(() -> code(pay, R.id.iv_2dcode) != null && !first.equals(code(pay, R.id.iv_2dcode))));
        // The enlarged view must carry the same text as the small one, which shows the new card's
        // code reached both.
        assertEquals(code(pay, R.id.iv_2dcode), code(pay, R.id.iv_code));
        taps();
        // After the enlarged view's root is clicked, the hint must already name the card picked
        // above.
        pay.findViewById(R.id.ll_showcode_root).performClick();
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("(7890)"));

        // the till reads the code off the screen; the polling sees its bill
        assertEquals("000000", servers.gateway().payments().tillScan("M10001", code(pay, R.id.iv_2dcode), "25.00")
                .get("RespCode").getAsString());
        // The till charged 25.00. The dialog must show 23.00 and the 2.00 offer, which is 25.00
        // minus 2.00.
        assertTrue(AppRunner.runUntil(() -> dialogShows("悦来便利店")));
        assertNotNull(find(dialogView(), "23.00元"));
        assertNotNull(find(dialogView(), "满20元立减2元"));
        taps();
        // Submitting opens the pay-password dialog, whose title names the merchant and the 23.00
        // charged.
        dialogView().findViewById(R.id.btn_submit).performClick();
        payPassword("向悦来便利店转账23.00元", "135790");
        // nextStarted only reads the intent the pay screen started; the result screen runs once
        // AppRunner.start is given that intent.
        Intent next = AppRunner.nextStarted(pay);
        assertEquals(PayCodeResultActivity.class.getName(), next.getComponent().getClassName());
        // The charge must come off card 1, the card picked above, not the default card 0.
        assertEquals("177.00", card(1).get("balance").getAsString());
        Activity result = AppRunner.start(next);
        String done = ((TextView) result.findViewById(R.id.tv_hint)).getText().toString();
        assertTrue(done, done.endsWith("付款23.00元,优惠2.00元"));
        // Tapping the done button finishes the result screen but does not destroy it, so its
        // detail link can still be clicked below.
        LoginTest.tap(HomeTest.find(result.getWindow().getDecorView(), "完成"));
        assertTrue(result.isFinishing());

        result.findViewById(R.id.tv_detail).performClick();
        Activity detail = AppRunner.start(AppRunner.nextStarted(result));
        assertEquals(TransDetailActivity.class, detail.getClass());
        // The bill loads after the screen starts, so the test waits for the amount before reading
        // the other fields: 25.00 due, 2.00 off, paid from the card ending (7890).
        assertTrue(AppRunner.runUntil(() -> "- 23.00".equals(text(detail, R.id.tv_amount))));
        assertEquals("悦来便利店", text(detail, R.id.tv_shou));
        assertEquals("25.00元", text(detail, R.id.tv_should_pay));
        assertEquals("2.00元", text(detail, R.id.tv_benefit));
        assertTrue(text(detail, R.id.tv_fu).endsWith("(7890)"));
    }

    @Test
    public void aBillOpenAsTheScreenTurnsClosesAndTheTurnedScreenShowsANewCode() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        route("QRCode");
        // The only controller routed in this test. recreate swaps the activity behind it, so
        // screen.get() is read again on every poll instead of keeping one Activity reference.
        ActivityController<Activity> screen = routed.get(0);
        assertTrue(AppRunner.runUntil(() -> code(screen.get(), R.id.iv_2dcode) != null));
        String first = code(screen.get(), R.id.iv_2dcode);
        servers.gateway().payments().tillScan("M10001", first, "25.00");
        assertTrue(AppRunner.runUntil(() -> dialogShows("悦来便利店")));
        // Recreating the screen, as a rotation does, must drop the open bill dialog and draw a new
        // code.
        screen.recreate();
        assertTrue(AppRunner.runUntil(() -> code(screen.get(), R.id.iv_2dcode) != null && !first.equals(code(screen.get(), R.id.iv_2dcode))));
        assertFalse(dialogShows("悦来便利店"));
    }

    @Test
    public void aNewCardsCodeIsPolledOnceEveryThreeSecondsThoughAPollOfTheOldOneWasAnsweredAsItChanged() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity pay = route("QRCode");
        // Waits for the first 1205 poll so polling is known to be running before the card is
        // changed.
        assertTrue(AppRunner.runUntil(() -> servers.transLog.contains("1205")));
        String first = code(pay, R.id.iv_2dcode);
        taps();
        pay.findViewById(R.id.tv_changecard).performClick();
        assertTrue(AppRunner.runUntil(() -> picker(dialogView()) != null));
        // the next poll of the old code is answered; the answer waits for the screen as the new card is picked
        int polls = polls();
        // Advances the main looper 10 ms at a time until a new poll is logged, or until 10 seconds
        // of real time pass.
        for (long end = System.currentTimeMillis() + 10000; polls() == polls && System.currentTimeMillis() < end; Thread.sleep(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Gives that poll's answer half a second of real time to arrive before the new card is
        // picked, so the answer and the change overlap.
        Thread.sleep(500);
        picker(dialogView()).setValue(1);
        find(dialogView(), "确定").performClick();
        assertTrue(AppRunner.runUntil(() -> code(pay, R.id.iv_2dcode) != null && !first.equals(code(pay, R.id.iv_2dcode))));
        // Counting starts again once the new code is shown.
        polls = polls();
        // Thirty looper steps of one second each, with 100 ms of real sleep after each so
        // background answers can land.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // One poll every three seconds gives about 10 polls in 30 seconds, and 12 leaves some
        // slack. A second poll loop still running for the old code would push the count well past
        // 12.
        assertTrue(String.valueOf(polls() - polls), polls() - polls <= 12);
    }

    /** The pay code's status polls (1205) the gateway has had. */
    int polls() {
        // The count is taken while holding the servers monitor, so it reads transLog under the
        // same lock as any code that synchronizes on servers.
        synchronized (servers) {
            return Collections.frequency(servers.transLog, "1205");
        }
    }

    /**
     * Each refusal comes from editing the gateway's live user data before routing again. These
     * edits stay for the rest of the test, so the later cases still carry the earlier ones.
     */
    @Test
    public void payCodeRefusalsEachShowTheirMessageAndNoCardOffersToAddOne() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        card(0).addProperty("cardState", "1");
        route("QRCode");
        assertTrue(AppRunner.runUntil(() -> dialogShows("该卡已挂失，请更换付款卡")));
        // The lost state is cleared first, so only the zero balance causes the second refusal.
        card(0).addProperty("cardState", "0");
        card(0).addProperty("balance", "0.00");
        route("QRCode");
        assertTrue(AppRunner.runUntil(() -> dialogShows("该卡余额不足，请更换付款卡")));

        JsonObject user = servers.gateway().userByMobile(LoginTest.MOBILE);
        user.addProperty("PayPinFlag", "0");
        Activity pay = route("QRCode");
        assertTrue(AppRunner.runUntil(() -> dialogShows("您还未设置支付密码，请先设置支付密码")));
        find(dialogView(), "确定").performClick();
        assertTrue(pay.isFinishing());

        // An empty Cards array leaves the user with no card at all; confirming the offer must
        // start the add-card screen and finish the pay screen.
        user.add("Cards", new com.google.gson.JsonArray());
        pay = route("QRCode");
        assertTrue(AppRunner.runUntil(() -> dialogShows("您还未绑定卡片，是否立即添加？")));
        find(dialogView(), "立即操作").performClick();
        assertEquals(CardAddActivity.class.getName(), AppRunner.nextStarted(pay).getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paySettingsSwitchSmallPayOnAndOffAndChooseTheCardThePayCodeUses() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity setting = route("paySetting");
        assertEquals(PaySettingActivity.class, setting.getClass());
        // The screen's 1029 request has to be answered before the small-pay label means anything;
        // an empty label means small pay is off.
        assertTrue(AppRunner.runUntil(() -> servers.transLog.contains("1029")));
        assertEquals("", text(setting, R.id.tv_small_right));
        JsonObject user = servers.gateway().userByMobile(LoginTest.MOBILE);
        // Passing a pin turns small pay on; FreePayFlag becomes "1" and the label shows the
        // per-payment limit of 200.00.
        smallPay(setting, "135790");
        assertEquals("1", user.get("FreePayFlag").getAsString());
        assertTrue(AppRunner.runUntil(() -> "单笔200.00元以内".equals(text(setting, R.id.tv_small_right))));
        // Passing null turns it off again with no password asked; the flag returns to "0" and the
        // label is empty.
        smallPay(setting, null);
        assertEquals("0", user.get("FreePayFlag").getAsString());
        assertTrue(AppRunner.runUntil(() -> "".equals(text(setting, R.id.tv_small_right))));

        taps();
        setting.findViewById(R.id.rl_choice).performClick();
        Activity first = AppRunner.start(AppRunner.nextStarted(setting));
        assertEquals(FirstPayAcnoActivity.class, first.getClass());
        ListView list = first.findViewById(R.id.list);
        // The list shows both cards, with card 0 checked as the one in use.
        assertTrue(AppRunner.runUntil(() -> list.getChildCount() == 2));
        assertTrue(((CompoundButton) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        taps();
        list.getChildAt(1).findViewById(R.id.rl_choice).performClick();
        // Choosing the second row must set card 1's paySequence to "1" in the gateway; the pay
        // code screen then names that card (7890).
        assertTrue(AppRunner.runUntil(() -> "1".equals(card(1).get("paySequence").getAsString())));
        assertTrue(AppRunner.runUntil(() -> ((CompoundButton) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked()));
        Activity pay = route("QRCode");
        assertTrue(AppRunner.runUntil(() -> text(pay, R.id.tv_defaultCardHint).contains("(7890)")));
    }

    @Test
    public void paySettingsOfferToSetAPayPasswordFirst() throws Exception {
        // A different seeded user, for whom the settings screen asks for a pay password first.
        // Confirming opens the setup screen and finishes the settings screen.
        LoginTest.passwordLogin("13787654321", "li88pass");
        Activity setting = route("paySetting");
        assertTrue(AppRunner.runUntil(() -> dialogShows("您还未设置二维码支付密码，支付密码用于二维码支付。请先设置，以便进行后续操作")));
        find(dialogView(), "立即设置").performClick();
        assertEquals(PayPwdSettingPreActivity.class.getName(), AppRunner.nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    /** Opens the small password-free pay page, taps its switch (the pay password given when it asks) and back with the result. */
    void smallPay(Activity setting, String pin) throws Exception {
        taps();
        setting.findViewById(R.id.rl_small).performClick();
        Intent intent = AppRunner.nextStarted(setting);
        Activity small = AppRunner.start(intent);
        assertEquals(SmallPayActivity.class, small.getClass());
        SwitchView sw = small.findViewById(R.id.sw_check);
        // A pin means the switch is being turned on, so it must start closed; null means it must
        // start open.
        assertEquals(pin != null, !sw.isOpened());
        // The switch is toggled by a touch-down and touch-up pair at the same point, not by a
        // click.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
        if (pin != null) {
            payPassword("请输入支付密码", pin);
        }
        // The small-pay screen finishes once the change is saved.
        assertTrue(AppRunner.runUntil(() -> small.isFinishing()));
        // Robolectric does not pass a finished activity's result back to the activity that started
        // it, so the result code and intent are handed over by hand.
        shadowOf(setting).receiveResult(intent, shadowOf(small).getResultCode(), shadowOf(small).getResultIntent());
    }

    /** The route from Home, and the screen it opens. */
    Activity route(String url) throws Exception {
        taps();
        // AppRunner.route returns the intent the route would start. The activity class is loaded
        // by the name in that intent and built with the intent, so its extras reach the screen.
        Intent next = AppRunner.route(home, url);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        // setup takes the screen through its start-up lifecycle, and the controller is recorded
        // here for the teardown.
        routed.add(screen.setup());
        return screen.get();
    }

    /** Card i of the logged-in seed user, in the gateway. */
    JsonObject card(int i) {
        // Returns the gateway's own JsonObject, not a copy, so properties set on it change what
        // the gateway serves afterwards.
        return servers.gateway().userByMobile(LoginTest.MOBILE).getAsJsonArray("Cards").get(i).getAsJsonObject();
    }

    /** Types the pay password into the PinDialog with this title, and confirms. */
    static void payPassword(String title, String pin) throws Exception {
        assertTrue(AppRunner.runUntil(() -> dialogShows(title)));
        ((TextView) dialogView().findViewById(R.id.password)).setText(pin);
        taps();
        find(dialogView(), "确定").performClick();
    }

    /** Picks item i of the showing picker. */
    static void pick(int i) throws Exception {
        assertTrue(AppRunner.runUntil(() -> picker(dialogView()) != null));
        picker(dialogView()).setValue(i);
        find(dialogView(), "确定").performClick();
    }

    /**
     * Searches the view tree depth first and returns the first NumberPicker, or null when there is
     * none. pick uses that null to keep waiting until the picker dialog is up.
     */
    static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker found = picker(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Bitmap image(Activity a, int id) {
        ImageView v = a.findViewById(id);
        // Null until a BitmapDrawable is set, which lets callers poll for the image to appear.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** The text of the QR code the image view shows on the white screen, as a till's scanner reads it, or null. */
    static String code(Activity a, int id) {
        Bitmap b = image(a, id);
        if (b == null) {
            return null;
        }
        // getPixels fills the array row by row as ARGB ints, using the bitmap's width as the
        // stride.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // the screen's white shows through the image's transparent pixels
            pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i];
        }
        try {
            // Any decode failure, such as no code being found yet, returns null, so callers wait
            // until the image reads.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
