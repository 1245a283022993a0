/*
 * Drives the app's router from a running Home screen and checks, by the Intent each route starts
 * next, which screen each kind of route payload reaches. Each test gets a fresh Home from
 * AppRunner in startHome. The route helper feeds a JSON payload through RouterControl.routeJson
 * with fixed params and returns the next started Intent, or null when nothing opened. The tests
 * cover the Url, ExtUrl and FeedUrl handlers, the login and card-status gates in front of the
 * cardmanager screen, and named routes that locate again or ask the server for a page.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.melvitix.iap.bean.RightIconBean;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.core.bean.MenuItemBean;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.ui.InfoActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.PDFDecodeActivity;
import com.melvitix.iap.ui.WebActivity;
import com.melvitix.iap.ui.cardmanager.CardManagerActivity;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.UserManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** RouterControl → RouteDispatcher → the five handlers, from the running Home screen. */
public class RoutingTest extends AppTest {

    /**
     * Base of the Url and FeedUrl values built below; the questions test expects the server's FAQ
     * page under this same base, so it has to match the server the tests run against.
     */
    static final String HOST = "http://203.0.113.10:1080/";
    Activity home;

    @Before
    public void startHome() throws Exception {
        home = AppRunner.home();
    }

    /**
     * Always passes "from=home" as the route params, which the web case reads back from the Params
     * extra. It returns whatever AppRunner.nextStarted yields, so a route that only shows a dialog
     * or does nothing gives null.
     */
    Intent route(String json) throws Exception {
        RouterControl.getInstance(home).routeJson(home, json, "from=home");
        return AppRunner.nextStarted(home);
    }

    @Test
    public void eachHandlerOpensWhatItAccepts() throws Exception {
        // In these two cases a Url ending in .html opens WebActivity and one ending in .pdf opens
        // the PDF screen, so the extension is what separates them.
        Intent web = route("{\"Url\":\"" + HOST + "web/index.html\",\"Title\":\"服务指南\"}");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("from=home", web.getStringExtra("Params"));
        assertEquals(PDFDecodeActivity.class.getName(),
                route("{\"Url\":\"" + HOST + "doc/fees.pdf\"}").getComponent().getClassName());
        // ExtUrl leaves the app: the router starts a plain ACTION_VIEW intent rather than an app
        // screen.
        Intent ext = route("{\"ExtUrl\":\"https://example.com/\"}");
        assertEquals(Intent.ACTION_VIEW, ext.getAction());
        // a home-feed item's bean (Url absent) goes to FeedUrlHandler → InfoActivity
        RightIconBean item = new RightIconBean();
        item.setTitle("更多服务");
        item.setFeedUrl(HOST + "clients/feed/info");
        RouterControl.getInstance(home).routeObject(home, item);
        Intent info = AppRunner.nextStarted(home);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // RouterData carries the bean as JSON, so the title set on the bean comes back under the
        // Title key.
        assertEquals("更多服务", new JSONObject(info.getStringExtra("RouterData")).getString("Title"));
        // a title-bar menu item as NewsParser gives it: an empty Url beside its FeedUrl
        MenuItemBean menuItem = new MenuItemBean();
        menuItem.setTitle("网点服务");
        menuItem.setUrl("");
        menuItem.setFeedUrl(HOST + "clients/feed/info");
        // Passing here shows that an empty Url string is handled like an absent one, and FeedUrl
        // decides the route.
        RouterControl.getInstance(home).routeObject(home, menuItem);
        assertEquals(InfoActivity.class.getName(), AppRunner.nextStarted(home).getComponent().getClassName());
        // FallbackHandler takes only what no other handler accepts: nothing opens, and it does not count as a match
        assertNull(route("{\"Title\":\"无路由\"}"));
        // dispatchJson reports whether a handler other than the fallback took the payload: false
        // for a bare Title, true once a FeedUrl is present.
        assertFalse(RouterControl.getInstance(home).dispatchJson("{\"Title\":\"无路由\"}"));
        assertTrue(RouterControl.getInstance(home).dispatchJson("{\"FeedUrl\":\"" + HOST + "clients/feed/info\"}"));
    }

    @Test
    public void namedScreenPassesItsGates() throws Exception {
        // With no user logged in, both cardmanager and a light-app route whose Url carries
        // #allauth land on LoginActivity first.
        assertEquals(LoginActivity.class.getName(), route("{\"Url\":\"cardmanager\"}").getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), route("{\"AppUrl\":\"" + HOST + "apps/pay.zip\",\"Url\":\"" + HOST
                + "apps/pay/index.html#allauth\"}").getComponent().getClassName());
        UserBean user = new UserBean();
        user.setUserId("U1001");
        user.setUserType("0");
        user.setUserStatus("0");
        // The setters further down change this same UserBean object after it has been handed to
        // UserManager, and the test relies on those changes reaching the gates without another
        // setUser.
        UserManager.getInstance().setUser(user);
        AppConfig.loggedIn = true;
        // Type 0 with status 0 opens nothing and leaves a prompt on Home containing 实名认证.
        assertNull(route("{\"Url\":\"cardmanager\"}"));
        assertTrue(AppRunner.screenText(home), AppRunner.screenText(home).contains("实名认证"));
        user.setUserType("1");
        user.setUserStatus("1");
        // Type 1 with status 1 also opens nothing, and the prompt now contains 挂失.
        assertNull(route("{\"Url\":\"cardmanager\"}"));
        assertTrue(AppRunner.screenText(home), AppRunner.screenText(home).contains("挂失"));
        user.setUserStatus("0");
        // Only type 1 with status 0 gets through both gates to CardManagerActivity.
        assertEquals(CardManagerActivity.class.getName(), route("{\"Url\":\"cardmanager\"}").getComponent().getClassName());
    }

    @Test
    public void cardListGateAsksForTheUsersCardsFirst() throws Exception {
        // Uses a real login against the test servers because the #cardList gate fetches the user's
        // cards. By the time the screen opens, transLog must contain transaction code 1012.
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        assertEquals(CardManagerActivity.class.getName(),
                route("{\"Url\":\"cardmanager#cardList\"}").getComponent().getClassName());
        assertTrue(servers.transLog.contains("1012"));
    }

    @Test
    public void locationRouteLocatesAgainFromHome() throws Exception {
        // Counts bound connections before routing, so the assertion holds no matter what Home
        // already bound during startup.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        route("{\"Url\":\"location\"}");
        // HomeActivity.startLocation: a new AMap client binds the SDK's location service
        assertEquals(bound + 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void questionsAsksTheServerWhichPageToOpen() throws Exception {
        // The questions route names no page; the Url in the started WebActivity's RouterData is
        // taken from the server's answer.
        Intent faq = route("{\"Url\":\"questions\"}");
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(HOST + "web/faq.html", new JSONObject(faq.getStringExtra("RouterData")).getString("Url"));
    }
}
