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
import com.melvitix.iap.ui.cardmanager.CardManagerActivity;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The card manager and the card services, from Home, logged in, against the stand-in gateway's cards. */
public class CardTest extends AppTest {

    static final String CARD1 = "2336100000012345";
    static final String CARD2 = "2336100000067890";

    Activity home;

    /** Home, logged in through the login screen as the seed user. */
    Activity home(String mobile, String password) throws Exception {
        home = AppRunner.home();
        LoginTest.passwordLogin(mobile, password);
        return home;
    }

    /** The screen the route opens from Home, started. */
    Activity route(String json) throws Exception {
        RouterControl.getInstance(home).routeJson(home, json, null);
        Intent next = AppRunner.nextStarted(home);
        assertNotNull(json, next);
        return AppRunner.start(next);
    }

    /** The card of the seed's user 100001 as the gateway holds it. */
    JsonObject card(String cardNo) {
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
        Dialog d = ShadowDialog.getLatestDialog();
        TextView v = d != null && d.isShowing() ? LoginTest.find(d.getWindow().getDecorView(), text) : null;
        v = v != null ? v : LoginTest.find(root, text);
        assertNotNull(text, v);
        LoginTest.tap(v);
    }

    /** Types the PIN into the showing PinDialog and confirms. */
    static void pin(String pin) throws Exception {
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null));
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.password);
        field.append(pin);
        tap(null, "确定");
    }

    @Test
    public void cardManagerListsSetsDefaultUnbindsAndShowsTheDetail() throws Exception {
        home(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity manager = route("{\"Url\":\"cardmanager\"}");
        assertEquals(CardManagerActivity.class, manager.getClass());
        ViewGroup rows = manager.findViewById(R.id.ll_shiti);
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 2));
        View second = rows.getChildAt(1);
        assertTrue(((TextView) second.findViewById(R.id.tv_cardno)).getText().toString().trim().endsWith("**** 7890"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_default).getVisibility());
        // "二维码支付卡" makes the second card the default; the list reloads
        tap(second, "二维码支付卡");
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 2 && rows.getChildAt(1) != second
                && rows.getChildAt(1).findViewById(R.id.iv_default).getVisibility() == View.VISIBLE));
        assertEquals("1", card(CARD2).get("paySequence").getAsString());
        assertEquals("0", card(CARD1).get("paySequence").getAsString());
        // unbind asks the pay password
        tap(rows.getChildAt(1), "解绑");
        pin("135790");
        assertTrue(AppRunner.runUntil(() -> LoginTest.dialogShows("解绑成功")));
        tap(null, "确定");
        assertTrue(AppRunner.runUntil(() -> rows.getChildCount() == 1));
        assertEquals(null, card(CARD2));
        // the row opens the card's detail: balance and max load in yuan, its state
        rows.getChildAt(0).findViewById(R.id.rl_card).performClick();
        Activity detail = AppRunner.start(AppRunner.nextStarted(manager));
        assertEquals(CardDetailActivity.class, detail.getClass());
        assertTrue(AppRunner.runUntil(() -> "1000.00元".equals(((TextView) detail.findViewById(R.id.tv_balance)).getText().toString())));
        assertEquals("5000.00元", ((TextView) detail.findViewById(R.id.tv_balancemax)).getText().toString());
        assertEquals("正常", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        assertTrue(servers.transLog.containsAll(Arrays.asList("1012", "1023", "1033", "1034", "1042")));
    }
}
