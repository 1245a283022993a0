/*
 * Exercises the card manager and card service screens against the gateway's in-memory user
 * records. Each test logs in from Home and opens a screen either by a route or by an item of
 * Home's third tab. It then drives the screen through the shared helpers and asserts both what the
 * screen shows and how the gateway's card JSON changed. The static helpers tap, pin, pickFirst and
 * type are also used by AuthTest. Waits on asynchronous loading go through AppRunner.runUntil, and
 * servers.transLog records the transaction codes sent, which some tests check for presence or
 * order.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.ui.cardmanager.CardDetailActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.cardmanager.CardManagerActivity;
import com.melvitix.iap.ui.yunpay.MyYunPayCardActivity;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The card manager and the card services, from Home, logged in, against the stand-in gateway's cards. */
public class CardTest extends AppTest {

    /**
     * Card numbers of the seed user's two cards; CARD2 ends in 7890, which the masked row text is
     * checked against.
     */
    static final String CARD1 = "2336100000012345";
    static final String CARD2 = "2336100000067890";

    /**
     * Set by home(...) and used by route and item as the screen to start from, so either must be
     * called after home.
     */
    Activity home;

    /** Home, logged in through the login screen as the seed user. */
    Activity home(String mobile, String password) throws Exception {
        home = AppRunner.home();
        LoginTest.passwordLogin(mobile, password);
        return home;
    }

    /** The screen the route opens from Home, started. */
    Activity route(String json) throws Exception {
        // The JSON is the assertion message, so a route that starts nothing fails here with the
        // route named instead of failing later inside start.
        RouterControl.getInstance(home).routeJson(home, json, null);
        Intent next = AppRunner.nextStarted(home);
        assertNotNull(json, next);
        return AppRunner.start(next);
    }

    /** The screen the item of the 卡券 tab opens, started. */
    Activity item(String text) throws Exception {
        // Index 2 is the tab holding the card services; a null Intent means the tap started
        // nothing and fails the assertion.
        Intent next = AppRunner.tapItem(home, 2, text);
        assertNotNull(text, next);
        return AppRunner.start(next);
    }

    /** The card of the seed's user 100001 as the gateway holds it. */
    JsonObject card(String cardNo) {
        // Scans the Cards array of LoginTest.MOBILE's record for a matching cardNo and returns
        // null when none matches, which tests use to prove an unbind removed a card. The element
        // returned is the gateway's own Gson object, so properties added to it change what the
        // gateway serves.
        for (com.google.gson.JsonElement c : servers.gateway().userByMobile(LoginTest.MOBILE).getAsJsonArray("Cards")) {
            if (cardNo.equals(c.getAsJsonObject().get("cardNo").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps the visible view showing the text: on the showing dialog if it has one, else under root. */
    static void tap(View root, String text) throws Exception {
        AppTest.taps();
        // The latest dialog is searched first because views under root can still match while a
        // dialog covers them; a dismissed dialog or one without the text falls back to root.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView v = d != null && d.isShowing() ? LoginTest.find(d.getWindow().getDecorView(), text) : null;
        v = v != null ? v : LoginTest.find(root, text);
        assertNotNull(text, v);
        LoginTest.tap(v);
    }

    /** Types the PIN into the showing PinDialog and confirms. */
    static void pin(String pin) throws Exception {
        // A one-element array lets the lambda keep the dialog it found. The PIN dialog is
        // recognised by having an R.id.password view rather than by being the latest dialog, since
        // another dialog may be showing.
        Dialog[] shown = new Dialog[1];
        assertTrue(AppRunner.runUntil(() -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.password) != null).findFirst().orElse(null)) != null));
        ((EditText) shown[0].findViewById(R.id.password)).append(pin);
        AppTest.taps();
        LoginTest.tap(LoginTest.find(shown[0].getWindow().getDecorView(), "确定"));
    }

    @Test
    public void cardManagerListsSetsDefaultUnbindsAndShowsTheDetail() throws Exception {
        home(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity manager = route("{\"Url\":\"cardmanager\"}");
        assertEquals(CardManagerActivity.class, manager.getClass());
        ViewGroup rows = manager.findViewById(R.id.ll_shiti);
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 2));
        View second = rows.getChildAt(1);
        // Row 1 shows CARD2 masked down to its last four digits.
        assertTrue(((TextView) second.findViewById(R.id.tv_cardno)).getText().toString().trim().endsWith("**** 7890"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_default).getVisibility());
        // "二维码支付卡" makes the second card the default; the list reloads
        tap(second, "二维码支付卡");
        // The wait needs a different view object at index 1 as well as the default mark, which
        // shows the list was rebuilt and not merely re-marked.
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 2 && rows.getChildAt(1) != second
                && rows.getChildAt(1).findViewById(R.id.iv_default).getVisibility() == View.VISIBLE));
        assertEquals("1", card(CARD2).get("paySequence").getAsString());
        assertEquals("0", card(CARD1).get("paySequence").getAsString());
        // unbind asks the pay password
        tap(rows.getChildAt(1), "解绑");
        // Unbinding takes the pay password, which differs from the card PIN 123456 used by the
        // transfer tests.
        pin("135790");
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("解绑成功")));
        tap(null, "确定");
        // Row count drops to one, and the gateway no longer holds CARD2.
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 1));
        assertEquals(null, card(CARD2));
        // the row opens the card's detail: balance and max load in yuan, its state
        rows.getChildAt(0).findViewById(R.id.rl_card).performClick();
        Activity detail = AppRunner.start(AppRunner.nextStarted(manager));
        assertEquals(CardDetailActivity.class, detail.getClass());
        // Amounts are shown with two decimals and a 元 suffix, for example 1000.00元 as the balance
        // and 5000.00元 as the limit.
        assertTrue(AppRunner.runUntil(() -> "1000.00元".equals(((TextView) detail.findViewById(R.id.tv_balance)).getText().toString())));
        assertEquals("5000.00元", ((TextView) detail.findViewById(R.id.tv_balancemax)).getText().toString());
        assertEquals("正常", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        // containsAll checks only that these requests were made, not their order.
        assertTrue(servers.transLog.containsAll(Arrays.asList("1012", "1023", "1033", "1034", "1042")));
    }

    /** Picks the first card the screen's picker (1012) offers. */
    static void pickFirst(Activity screen) throws Exception {
        // Opens the card picker from iv_cardno and confirms its preselected entry, which the
        // callers treat as the first card.
        AppTest.taps();
        screen.findViewById(R.id.iv_cardno).performClick();
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("确定")));
        tap(null, "确定");
    }

    /**
     * Appends rather than sets, so typing into a field that already holds text adds to it.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).append(text);
    }

    /** The last SMS code of the type the gateway sent. */
    String sms(String type) {
        // Keeps the last outbox message whose Type matches; with no match, last stays null and the
        // get throws a NullPointerException.
        JsonObject last = null;
        for (JsonObject m : servers.gateway().outbox) {
            last = type.equals(m.get("Type").getAsString()) ? m : last;
        }
        return last.get("Code").getAsString();
    }

    void submit(Activity screen) throws Exception {
        AppTest.taps();
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void reportLostThenRemoveTheLostStateWithThePinAndAnSmsCode() throws Exception {
        home(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity lost = item("卡片挂失");
        pickFirst(lost);
        // The picked card number is shown masked, hence the check for an asterisk.
        assertTrue(((TextView) lost.findViewById(R.id.et_cardno)).getText().toString().contains("*"));
        type(lost, R.id.et_idno, "310101198805120036");
        submit(lost);
        assertTrue(AppRunner.runUntil(() -> "卡挂失成功".equals(LoginTest.toast())));
        // The lost report sets the gateway's cardState to 1; the later removal sets it back to 0.
        assertEquals("1", card(CARD1).get("cardState").getAsString());

        Activity unhang = item("卡片解挂");
        pickFirst(unhang);
        type(unhang, R.id.et_pwd, "123456");
        type(unhang, R.id.et_phone, LoginTest.MOBILE);
        AppTest.taps();
        // The code request makes the gateway put a message in its outbox, which sms reads back by
        // its type.
        unhang.findViewById(R.id.tv_verify_code).performClick();
        assertTrue(AppRunner.runUntil(() -> "验证码已发送".equals(LoginTest.toast())));
        type(unhang, R.id.et_verify_code, sms("903"));
        submit(unhang);
        assertTrue(AppRunner.runUntil(() -> "卡解挂成功".equals(LoginTest.toast())));
        assertEquals("0", card(CARD1).get("cardState").getAsString());
        // indexOf finds the first 1049, so the sublist is the two entries ending there: the
        // request just before it must be 1033.
        assertEquals(Arrays.asList("1033", "1049"), servers.transLog.subList(servers.transLog.indexOf("1049") - 1, servers.transLog.indexOf("1049") + 1));
    }

    @Test
    public void changeTheCardPinThenResetItWithTheOwnersIdentity() throws Exception {
        home(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity modify = item("修改卡密码");
        pickFirst(modify);
        type(modify, R.id.et_pwd, "123456");
        type(modify, R.id.et_new_pwd, "112233");
        type(modify, R.id.et_confirm_pwd, "112233");
        submit(modify);
        assertTrue(AppRunner.runUntil(() -> "卡密码修改成功".equals(LoginTest.toast())));
        // The gateway record now holds the new PIN 112233.
        assertEquals("112233", card(CARD1).get("cardPin").getAsString());

        Activity reset = item("重置卡密码");
        pickFirst(reset);
        type(reset, R.id.et_name, "王晓明");
        type(reset, R.id.et_idno, "310101198805120036");
        type(reset, R.id.et_phone, LoginTest.MOBILE);
        AppTest.taps();
        reset.findViewById(R.id.tv_verify_code).performClick();
        assertTrue(AppRunner.runUntil(() -> "验证码已发送".equals(LoginTest.toast())));
        type(reset, R.id.et_verify_code, sms("902"));
        submit(reset);
        // Resetting takes two screens: the first checks the identity and the SMS code, and the one
        // it starts takes the new PIN.
        Activity step2 = AppRunner.start(AppRunner.nextStarted(reset));
        type(step2, R.id.et_new_pwd, "998877");
        type(step2, R.id.et_confirm_pwd, "998877");
        submit(step2);
        assertTrue(AppRunner.runUntil(() -> "卡密码重置成功".equals(LoginTest.toast())));
        assertEquals("998877", card(CARD1).get("cardPin").getAsString());
    }

    @Test
    public void transferFromTheCardDetailMovesTheAmountLessTheFee() throws Exception {
        home(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity manager = route("{\"Url\":\"cardmanager\"}");
        ViewGroup rows = manager.findViewById(R.id.ll_shiti);
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 2));
        rows.getChildAt(0).findViewById(R.id.rl_card).performClick();
        Activity detail = AppRunner.start(AppRunner.nextStarted(manager));
        detail.findViewById(R.id.tv_transfer).performClick();
        Activity transfer = AppRunner.start(AppRunner.nextStarted(detail));
        // Opening the transfer screen sends both 1054 and 1038 before any field is typed.
        assertTrue(AppRunner.runUntil(() -> servers.transLog.contains("1054") && servers.transLog.contains("1038")));
        type(transfer, R.id.et_shou, CARD2);
        type(transfer, R.id.et_amount, "100");
        // CalType 3: 100 × 0.2% + 1 = 1.2, raised to the minimum 2
        assertTrue(AppRunner.runUntil(() -> "2".equals(((TextView) transfer.findViewById(R.id.tv_card_trans_cost)).getText().toString())));
        // The received amount is the amount less the fee: 100 − 2 = 98.
        assertEquals("98", ((TextView) transfer.findViewById(R.id.tv_amount_real)).getText().toString());
        submit(transfer);
        pin("123456");
        // The payer's 1000.00 drops by the full 100 to 900.00, while the payee's 200.00 grows by
        // only the 98 received, to 298.00.
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("付款账户余额：900.00元")));
        assertEquals("900.00", card(CARD1).get("balance").getAsString());
        assertEquals("298.00", card(CARD2).get("balance").getAsString());
    }

    @Test
    public void virtualCardApplicationOffersThePayPasswordAndIsRefusedASecondTime() throws Exception {
        // This user's first card after applying is read as Cards.get(0) below.
        home("13787654321", "li88pass");
        Activity manager = route("{\"Url\":\"xunika\"}");
        assertTrue(AppRunner.runUntil(() -> servers.transLog.contains("1012")));
        manager.findViewById(R.id.apply_ll).performClick();
        Activity apply = AppRunner.start(AppRunner.nextStarted(manager));
        type(apply, R.id.et_pwd, "246800");
        type(apply, R.id.et_confirm_pwd, "246800");
        submit(apply);
        // A successful application offers a dialog whose button starts the pay password setting
        // screen.
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("立即设置")));
        tap(null, "立即设置");
        assertEquals("com.melvitix.iap.ui.pwdmanager.PayPwdSettingPreActivity", AppRunner.nextStarted(apply).getComponent().getClassName());
        JsonObject card = servers.gateway().userByMobile("13787654321").getAsJsonArray("Cards").get(0).getAsJsonObject();
        // The new card is stored with cardType 1 and the PIN typed on the form.
        assertEquals("1", card.get("cardType").getAsString());
        assertEquals("246800", card.get("cardPin").getAsString());
        // back on the card manager the virtual card is listed and a second application is refused
        Activity again = route("{\"Url\":\"xunika\"}");
        ViewGroup virtual = again.findViewById(R.id.ll_xuni);
        assertTrue(AppRunner.runUntil(() -> virtual.getChildCount() == 1));
        AppTest.taps();
        again.findViewById(R.id.apply_ll).performClick();
        // The toast is read right after the click with no wait, so this refusal comes from the
        // screen itself once it has loaded the virtual card row.
        assertEquals("您只能申领一张中银通虚拟卡", LoginTest.toast());
    }

    @Test
    public void cloudPayCardScreenListsBothKindsSetsTheDefaultAndUnbinds() throws Exception {
        home = AppRunner.home();
        // Before login the same item starts the login screen instead.
        assertEquals(LoginActivity.class.getName(), AppRunner.tapItem(home, 2, "我的绑定卡").getComponent().getClassName());
        LoginTest.passwordLogin("13600000001", "zhao2026y");
        Activity yun = item("我的绑定卡");
        assertEquals(MyYunPayCardActivity.class, yun.getClass());
        ViewGroup physical = yun.findViewById(R.id.ll_shiti);
        assertTrue(AppRunner.runUntil(() -> physical.getChildCount() == 2));
        // the default card first, with its mark; the registered card offers three actions
        assertEquals(View.VISIBLE, physical.getChildAt(0).findViewById(R.id.tv_default).getVisibility());
        assertEquals("中银通非记名卡", ((TextView) physical.getChildAt(0).findViewById(R.id.tv_cardname)).getText().toString());
        assertEquals("中银通记名卡", ((TextView) physical.getChildAt(1).findViewById(R.id.tv_cardname)).getText().toString());
        yun.findViewById(R.id.rb_xuni).performClick();
        ViewGroup virtual = yun.findViewById(R.id.ll_xuni);
        assertTrue(AppRunner.runUntil(() -> virtual.getChildCount() == 1 && virtual.isShown()));
        yun.findViewById(R.id.rb_shiti).performClick();
        assertTrue(AppRunner.runUntil(() -> physical.isShown()));
        // Making the second card the default moves it to the top of the rebuilt list.
        tap(physical.getChildAt(1), "设置默认卡");
        assertTrue(AppRunner.runUntil(() -> physical.getChildCount() == 2
                && "中银通记名卡".equals(((TextView) physical.getChildAt(0).findViewById(R.id.tv_cardname)).getText().toString())));
        assertEquals(View.VISIBLE, physical.getChildAt(0).findViewById(R.id.tv_default).getVisibility());
        // unbind asks the card's PIN
        tap(physical.getChildAt(1), "解绑");
        // This unbind uses the card's own PIN, not the pay password.
        pin("445566");
        assertTrue(AppRunner.runUntil(() -> physical.getChildCount() == 1));
        // The user starts with three cards, as the refusal test shows, so exactly one was removed.
        assertEquals(2, servers.gateway().userByMobile("13600000001").getAsJsonArray("Cards").size());
    }

    /** The paying card's fee rule set on the gateway, picked again (1054): the fee and the received amount the screen shows. */
    void price(Activity transfer, String rule, String expected) throws Exception {
        // Sets the rule on CARD1's live gateway object, then re-picks the payer through iv_fu so
        // the screen asks for its fee again.
        card(CARD1).add("feeRule", com.google.gson.JsonParser.parseString(rule));
        int asked = java.util.Collections.frequency(servers.transLog, "1054");
        AppTest.taps();
        transfer.findViewById(R.id.iv_fu).performClick();
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("确定")));
        tap(null, "确定");
        // Waits until a new 1054 appears beyond the count taken before the pick, so text left over
        // from the previous rule isn't mistaken for the new result.
        assertTrue(AppRunner.runUntil(() -> java.util.Collections.frequency(servers.transLog, "1054") > asked));
        java.util.function.Supplier<String> shown = () -> ((TextView) transfer.findViewById(R.id.tv_card_trans_cost)).getText() + "/"
                + ((TextView) transfer.findViewById(R.id.tv_amount_real)).getText();
        // The result of this wait is ignored, so that a mismatch is reported by the assertEquals
        // below with the rule as its message.
        AppRunner.runUntil(() -> expected.equals(shown.get()));
        assertEquals(rule, expected, shown.get());
    }

    @Test
    public void feeRulesPerCalTypeAndTheGatewaysTransferRefusals() throws Exception {
        home(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity transfer = route("{\"Url\":\"CardTransfer\"}");
        type(transfer, R.id.et_shou, CARD2);
        type(transfer, R.id.et_amount, "1000");
        // At 1000: CalType 1 takes the fixed fee, 3.0, leaving 997.
        price(transfer, "{\"CalType\":\"1\",\"FixFee\":\"3\"}", "3.0/997");
        // CalType 2 takes 1000 × 0.001 = 1, raised to FeeMin 2, leaving 998.
        price(transfer, "{\"CalType\":\"2\",\"FeePerc\":\"0.001\",\"FeeMin\":\"2\"}", "2.0/998");
        // Here the same 1 is capped by FeeMax at 0.5, leaving 999.5.
        price(transfer, "{\"CalType\":\"2\",\"FeePerc\":\"0.001\",\"FeeMax\":\"0.5\"}", "0.5/999.5");
        // CalType 3 takes 1000 × 0.05 + 1 = 51, capped at FeeMax 20, leaving 980.
        price(transfer, "{\"CalType\":\"3\",\"FeePerc\":\"0.05\",\"FixFee\":\"1\",\"FeeMax\":\"20\"}", "20/980");
        price(transfer, "{\"CalType\":\"3\",\"FeePerc\":\"0.05\",\"FeeMin\":\"2\"}", "/980");
        // An unknown CalType charges nothing, so the full 1000 is received.
        price(transfer, "{\"CalType\":\"N\"}", "0/1000");
        // a wrong card PIN, then more than the balance: refused, nothing moves
        submit(transfer);
        pin("000000");
        // A wrong PIN is refused by the gateway.
        assertTrue(AppRunner.runUntil(() -> "卡密码错误".equals(LoginTest.toast())));
        ((TextView) transfer.findViewById(R.id.et_amount)).setText("1200");
        // the screen fetches a new token (1038), then lets its PIN dialog go
        java.lang.reflect.Field dialog = transfer.getClass().getDeclaredField("pinDialog");
        dialog.setAccessible(true);
        // Waits until the field is null before submitting again, so the next submit begins with no
        // PIN dialog held.
        assertTrue(AppRunner.runUntil(() -> {
            try {
                return dialog.get(transfer) == null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
        submit(transfer);
        pin("123456");
        assertTrue(AppRunner.runUntil(() -> "付款账户余额不足".equals(LoginTest.toast())));
        // After both refusals the balances are still 1000.00 and 200.00.
        assertEquals("1000.00", card(CARD1).get("balance").getAsString());
        assertEquals("200.00", card(CARD2).get("balance").getAsString());
    }

    @Test
    public void cardDetailNamesEachState() throws Exception {
        home(LoginTest.MOBILE, LoginTest.PASSWORD);
        // Each pair holds a cardState value and the label expected for it; 9 lies outside 0 and 1
        // and gets the generic label.
        for (String[] state : new String[][] {{"0", "正常"}, {"1", "挂失"}, {"9", "卡片状态异常"}}) {
            card(CARD2).addProperty("cardState", state[0]);
            // The detail screen is started directly with the card JSON as its extra; its balance
            // comes from the gateway, hence CARD2's 200.00元.
            Activity detail = AppRunner.start(new Intent(home, CardDetailActivity.class)
                    .putExtra("card", "{\"cardNo\":\"" + CARD2 + "\",\"cardType\":\"0\",\"cardMode\":\"0\"}"));
            assertTrue(AppRunner.runUntil(() -> state[1].equals(((TextView) detail.findViewById(R.id.tv_state)).getText().toString())));
            assertEquals("200.00元", ((TextView) detail.findViewById(R.id.tv_balance)).getText().toString());
        }
    }

    @Test
    public void theGatewaysRefusalsShowTheirMessagesAndChangeNothing() throws Exception {
        home("13600000001", "zhao2026y");
        // a second virtual card, applied for before the card list is known
        Activity apply = AppRunner.start(new Intent(home, com.melvitix.iap.ui.cardservice.CardXuniApplyActivity.class));
        type(apply, R.id.et_pwd, "135246");
        type(apply, R.id.et_confirm_pwd, "135246");
        submit(apply);
        assertTrue(AppRunner.runUntil(() -> "您只能申领一张中银通虚拟卡".equals(LoginTest.toast())));
        // a lost report with another ID number
        Activity lost = item("卡片挂失");
        pickFirst(lost);
        type(lost, R.id.et_idno, "310101198805120036");
        submit(lost);
        assertTrue(AppRunner.runUntil(() -> "证件号码与实名信息不一致".equals(LoginTest.toast())));
        // an unbind with a wrong pay password
        Activity manager = route("{\"Url\":\"cardmanager\"}");
        ViewGroup rows = manager.findViewById(R.id.ll_shiti);
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 2));
        tap(rows.getChildAt(0), "解绑");
        pin("135790");
        assertTrue(AppRunner.runUntil(() -> "支付密码错误".equals(LoginTest.toast())));
        JsonObject user = servers.gateway().userByMobile("13600000001");
        // All three of this user's cards remain, each still in state 0.
        assertEquals(3, user.getAsJsonArray("Cards").size());
        for (com.google.gson.JsonElement c : user.getAsJsonArray("Cards")) {
            assertEquals("0", c.getAsJsonObject().get("cardState").getAsString());
        }
    }
}
