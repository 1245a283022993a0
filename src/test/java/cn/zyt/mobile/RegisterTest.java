/*
 * Runs registration and the change of a user's mobile through the real screens, against the test
 * servers whose gateway outbox yields each SMS code and whose user records are checked after
 * submit. Registration starts from the login screen's link, takes the city picker the register
 * screen offers when no location fix arrives, then sends phone, code and password. The mobile
 * change goes from the 我的 page through a web page's bridge call to the update screen. Two tests
 * compare the gateway trans codes they triggered, in order.
 */
package cn.zyt.mobile;

import static cn.zyt.mobile.LoginTest.dialogShows;
import static cn.zyt.mobile.LoginTest.dialogView;
import static cn.zyt.mobile.LoginTest.find;
import static cn.zyt.mobile.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.google.gson.JsonObject;
import com.melvitix.framework.web.core.WVJBWebViewClient;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.regist.RegisterActivity;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.UserManager;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Registration from the login screen, and the change of a user's mobile, against the stand-in gateway. */
public class RegisterTest extends AppTest {

    /**
     * Base the client server is expected to use for the web pages the tests open.
     */
    static final String HOST = "http://203.0.113.10:1080/";

    @Test
    public void registerWithTheSmsCodeThenLogsIn() throws Exception {
        // Home starts before the log is cleared, so its startup requests stay out of the
        // comparison below.
        AppRunner.home();
        servers.transLog.clear();
        Activity register = fromLoginScreen();
        // after the splash's fix, no location fix on this host either: the app offers the city picker
        assertTrue(AppRunner.runUntil(() -> dialogShows("定位失败,是否前往城市选择页面选择城市？")));
        find(dialogView(), "确定").performClick();
        Intent pick = AppRunner.nextStarted(register);
        Activity picker = AppRunner.start(pick);
        ((TextView) picker.findViewById(R.id.et_city_search)).setText("杭州");
        ListView cities = picker.findViewById(R.id.lv_city);
        // The first city row left after the search is clicked, and the picker's result is handed
        // back to the register screen by hand.
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        shadowOf(register).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((TextView) register.findViewById(R.id.et_phone)).setText("13600001111");
        register.findViewById(R.id.tv_verify_code).performClick();
        assertTrue(AppRunner.runUntil(() -> "短信验证码已发送至您的手机".equals(toast())));
        // The first outbox entry is the code just requested; its type is 900 here and 904 for the
        // mobile change.
        JsonObject sms = servers.gateway().outbox.get(0);
        assertEquals("900", sms.get("Type").getAsString());
        fill(register, sms.get("Code").getAsString(), "new2024pwd");
        register.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> dialogShows("是否进行实名认证?")));
        // After submit the user is logged in under the next id the gateway assigned, and the
        // picked city is stored on the record.
        assertEquals(Arrays.asList("1003", "1033", "1002", "1001"), servers.transLog);
        assertTrue(AppConfig.loggedIn);
        assertEquals("13600001111", UserManager.getInstance().getUser().getMobile());
        assertEquals("100003", UserManager.getInstance().getUser().getUserId());
        assertEquals("杭州", servers.gateway().userByMobile("13600001111").get("City").getAsString());
        find(dialogView(), "稍后认证").performClick();
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void aRegisteredMobileIsRefused() throws Exception {
        Activity register = fromLoginScreen();
        // the agreement link opens its page, which the client server names
        register.findViewById(R.id.tv_agree).performClick();
        // RouterData is a JSON string whose Url names the page to load.
        assertEquals(HOST + "web/user-agreement.html", new JSONObject(AppRunner.nextStarted(register).getStringExtra("RouterData")).getString("Url"));
        ((TextView) register.findViewById(R.id.et_phone)).setText("13912345678");
        register.findViewById(R.id.tv_verify_code).performClick();
        assertTrue(AppRunner.runUntil(() -> !servers.gateway().outbox.isEmpty()));
        fill(register, servers.gateway().outbox.get(0).get("Code").getAsString(), "other2024");
        register.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> dialogShows("手机号已存在，无需重复注册")));
        find(dialogView(), "立即登录").performClick();
        assertTrue(register.isFinishing());
        // The refused registration leaves the existing user's password unchanged.
        assertEquals("wang2024a", servers.gateway().userByMobile("13912345678").get("Password").getAsString());
    }

    @Test
    public void aUserChangesTheMobileWithThePasswordAndTheNewNumbersSmsCode() throws Exception {
        LoginTest.passwordLogin("13787654321", "li88pass");
        Activity home = AppRunner.home();
        // 我的's "更多" asks the client server for the phoneModify page, whose button calls the bridge
        LoginTest.myPage(home).findViewById(R.id.tv_user_more).performClick();
        Activity page = AppRunner.start(AppRunner.nextStarted(home));
        assertEquals(HOST + "web/phone.html#allauth", new JSONObject(page.getIntent().getStringExtra("RouterData")).getString("Url"));
        // The page's WebView is the container's first child; feeding handleMessageQueue a JSON
        // message array imitates the page calling the bridge handler by name with empty data.
        WVJBWebViewClient client = (WVJBWebViewClient) shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0)).getWebViewClient();
        client.handleMessageQueue("[{\"handlerName\":\"CPUpdatePhone.jumpUpdatePhone\",\"data\":\"\"}]");
        Activity update = AppRunner.start(AppRunner.nextStarted(page));
        ((TextView) update.findViewById(R.id.et_phone)).setText("13655556666");
        update.findViewById(R.id.tv_verify_code).performClick();
        assertTrue(AppRunner.runUntil(() -> !servers.gateway().outbox.isEmpty()));
        JsonObject sms = servers.gateway().outbox.get(0);
        assertEquals("904", sms.get("Type").getAsString());
        ((TextView) update.findViewById(R.id.et_pwd)).append("li88pass");
        ((TextView) update.findViewById(R.id.et_verify_code)).setText(sms.get("Code").getAsString());
        taps();
        update.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRunner.runUntil(() -> "修改成功".equals(toast())));
        assertEquals("13655556666", servers.gateway().userByMobile("13655556666").get("Mobile").getAsString());
        assertEquals("13655556666", UserManager.getInstance().getUser().getMobile());
        assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted(update).getComponent().getClassName());
        // (the gateway's trans codes, without the income chart's account requests)
        List<String> codes = servers.transLog.stream().filter(c -> !c.endsWith(".do")).collect(Collectors.toList());
        assertEquals(Arrays.asList("1003", "1033", "1006", "1007"), codes.subList(codes.size() - 4, codes.size()));
        // the login screen offers the new number
        assertEquals("13655556666", DesCipher.decrypt(GestureSettingHelper.getPreference(update, "UserName")));
    }

    /** The login screen's register link, and the register screen it opens. */
    static Activity fromLoginScreen() throws Exception {
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        taps();
        login.findViewById(R.id.tv_register).performClick();
        Intent next = AppRunner.nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return AppRunner.start(next);
    }

    /**
     * Sets the code, appends the password to both password fields and ticks the agreement box;
     * callers click submit themselves.
     */
    static void fill(Activity register, String code, String pwd) throws Exception {
        ((TextView) register.findViewById(R.id.et_verify_code)).setText(code);
        ((TextView) register.findViewById(R.id.et_pwd)).append(pwd);
        ((TextView) register.findViewById(R.id.et_confirm_pwd)).append(pwd);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        taps();
    }
}
