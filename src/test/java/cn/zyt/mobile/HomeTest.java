/*
 * Robolectric tests of Home's shell: the bottom tabs built from the nav data, tab switching where
 * each page loads its feed only once it is shown, feed items that route to a light app or the
 * login, the exit dialog on back, the local broadcasts that switch or refresh tabs, and rows that
 * rebind on login and logout. Tabs are found by position in the tab container, each with its icon
 * as child 0 and its title as child 1. broadcast() sends a local broadcast whose action is built
 * from the package name, and find() walks only visible views for a text equal to the one asked
 * for. HomeFeedTest and LoginTest reuse bar, find and dialogShows.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.WebActivity;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.util.CityHolder;
import com.melvitix.iap.view.TitleBarView;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class HomeTest extends AppTest {

    @Test
    public void bottomTabsComeFromTheNavWithTheirIconsFromTheServer() throws Exception {
        Activity home = AppRunner.home();
        LinearLayout tabs = home.findViewById(R.id.ll_tab_container);

        // The nav gives four tabs, checked below by their titles in order.
        assertEquals(4, tabs.getChildCount());
        String[] titles = {"首页", "生活", "卡券", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], title(home, i).getText().toString());
        }
        // Tab icons are fetched from the server, so the test waits until the first and last are
        // set.
        assertTrue(AppRunner.runUntil(() -> icon(home, 0).getDrawable() != null && icon(home, 3).getDrawable() != null));
        assertTrue(servers.requests.contains("/img/tab_my.png"));
        // the first tab is selected and its page loads its feed; the others wait for their tab
        assertTrue(icon(home, 0).isSelected() && title(home, 0).isSelected());
        assertFalse(title(home, 1).isSelected());
        // Only the selected first tab fetches its feed; the "my" feed is not requested while its
        // tab is not selected.
        assertTrue(AppRunner.runUntil(() -> servers.requests.contains("/clients/feed/home")));
        assertFalse(servers.requests.contains("/clients/feed/my"));
        assertEquals("首页", bar(home).getCenterTitleTextView().getText().toString());
    }

    @Test
    public void aTabTapShowsItsPageWhichLoadsItsFeedOnce() throws Exception {
        Activity home = AppRunner.home();
        ViewPager pager = home.findViewById(R.id.vp_pager);
        // the first tab's feed is in (its answer sets the shared title bar whenever it comes)
        RecyclerView first = pager.getChildAt(0).findViewById(R.id.recyclerview);
        assertTrue(AppRunner.runUntil(() -> first.getAdapter().getItemCount() > 0));

        title(home, 3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(title(home, 3).isSelected() && !title(home, 0).isSelected());
        // the "my" feed: login header, income chart, three list menus, setting row, logout image, and the footer row
        RecyclerView list = pager.getChildAt(3).findViewById(R.id.recyclerview);
        // The "my" feed binds as eight rows: 1 + 1 + 3 + 1 + 1 + 1, in the order the comment above
        // lists them.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 8));
        assertEquals("我的", bar(home).getCenterTitleTextView().getText().toString());

        icon(home, 0).performClick();
        assertEquals(0, pager.getCurrentItem());
        title(home, 3).performClick();
        // The condition never holds, so the loop keeps polling until its limit and any request the
        // second visit would send has time to arrive before it is counted.
        AppRunner.runUntil(() -> false);
        // Exactly one "my" feed request after two visits to that tab.
        assertEquals(1, Collections.frequency(servers.requests, "/clients/feed/my"));
    }

    @Test
    public void feedItemsOpenALightAppOrTheLoginTheirScreenNeeds() throws Exception {
        Activity home = AppRunner.home();
        ViewPager pager = home.findViewById(R.id.vp_pager);
        title(home, 1).performClick();
        RecyclerView list = pager.getChildAt(1).findViewById(R.id.recyclerview);
        assertTrue(AppRunner.runUntil(() -> find(list, "生活缴费") != null));
        // LoginTest.tap sends the tap to the nearest view that has a click listener.
        LoginTest.tap(find(list, "生活缴费"));
        Intent web = AppRunner.nextStarted(home);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The RouterData JSON of the light app's route carries its AppUrl.
        assertEquals("http://203.0.113.10:1080/apps/pay.zip", new JSONObject(web.getStringExtra("RouterData")).getString("AppUrl"));
        // logged out, "支付设置" (its screen reads the user) opens the login first
        title(home, 3).performClick();
        RecyclerView my = pager.getChildAt(3).findViewById(R.id.recyclerview);
        assertTrue(AppRunner.runUntil(() -> find(my, "支付设置") != null));
        // taps() runs before this tap, as before other taps that follow an earlier one.
        taps();
        LoginTest.tap(find(my, "支付设置"));
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() throws Exception {
        Activity home = AppRunner.home();
        back(home);
        assertTrue(dialogShows("您确定要退出客户端吗"));
        find(LoginTest.dialogView(), "取消").performClick();
        // Cancel closes the dialog and leaves the process running.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        back(home);
        // AppRunner.exitStatus runs the confirm click and gives back the exit status, expected to
        // be 0.
        assertEquals(Integer.valueOf(0), AppRunner.exitStatus(() -> find(LoginTest.dialogView(), "确定").performClick()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Leaving the app also sends the request the log records as 1004.
        assertTrue(AppRunner.runUntil(() -> servers.transLog.contains("1004")));
    }

    @Test
    public void itsBroadcastsSwitchToAndRefreshTheirTabs() throws Exception {
        Activity home = AppRunner.home();
        ViewPager pager = home.findViewById(R.id.vp_pager);

        // The card shop broadcast selects tab 2 and, as that page is now shown, its feed is
        // fetched.
        broadcast(home, "cardshop.home");
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppRunner.runUntil(() -> servers.requests.contains("/clients/feed/card")));
        broadcast(home, "refresh.mypage");
        assertEquals(3, pager.getCurrentItem());
        broadcast(home, "toggle.home");
        assertEquals(0, pager.getCurrentItem());

        // CityHolder.cityName is static, so it is put back to defaultCityName after the check, as
        // other tests read it.
        CityHolder.cityName = "北京";
        broadcast(home, "toggle.workspace");
        assertEquals("北京", bar(home).getLeftTitleTextView().getText().toString());
        CityHolder.cityName = CityHolder.defaultCityName;
    }

    @Test
    public void loginAndLogoutBroadcastsRebindTheRowsThatShowTheUser() throws Exception {
        Activity home = AppRunner.home();
        ViewPager pager = home.findViewById(R.id.vp_pager);
        title(home, 3).performClick();
        View myPage = pager.getChildAt(3);
        assertTrue(AppRunner.runUntil(() -> find(myPage, "立即登录") != null));
        assertNull(find(myPage, "王晓明"));

        // a login on the login screen: its broadcast reaches Home
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        // The login ends by starting HomeActivity, and the pager is back on tab 0.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppRunner.runUntil(() -> find(myPage, "王晓明") != null));
        // the logout image shows for a logged-in user only
        assertTrue(AppRunner.runUntil(() -> servers.requests.contains("/img/logout.png")));

        // Logged-in state is cleared by hand, and only the logout broadcast makes Home rebind the
        // row to the login prompt.
        AppConfig.loggedIn = false;
        UserManager.getInstance().setUser(null);
        broadcast(home, "logout");
        assertTrue(AppRunner.runUntil(() -> find(myPage, "立即登录") != null));
    }

    private static void broadcast(Activity home, String action) {
        // The action is the package name, then ":android.intent.action.", then the name, such as
        // "cardshop.home"; sendBroadcastSync delivers it before returning, so callers can assert
        // right after it.
        LocalBroadcastManager.getInstance(home).sendBroadcastSync(new Intent(home.getPackageName() + ":android.intent.action." + action));
    }

    private static void back(Activity home) {
        // Only the key-down event is passed to onKeyDown.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static TitleBarView bar(Activity home) {
        // Home is an IAPRootActivity, which owns the title bar the tests read.
        return ((IAPRootActivity) home).getTitleBar();
    }

    private static LinearLayout tab(Activity home, int i) {
        // Tab i is child i of the tab container, and icon() and title() take its children 0 and 1.
        return (LinearLayout) ((LinearLayout) home.findViewById(R.id.ll_tab_container)).getChildAt(i);
    }

    private static ImageView icon(Activity home, int i) {
        return (ImageView) tab(home, i).getChildAt(0);
    }

    private static TextView title(Activity home, int i) {
        return (TextView) tab(home, i).getChildAt(1);
    }

    /** Whether the newest showing dialog shows the text in a visible view. */
    static boolean dialogShows(String text) {
        // LoginTest.newestShowing gives the newest dialog still showing, so a closed dialog is not
        // searched.
        Dialog d = LoginTest.newestShowing();
        return d != null && find(d.getWindow().getDecorView(), text) != null;
    }

    /** The visible view under root showing the text, or null. */
    static View find(View root, String text) {
        // A view that is not VISIBLE, GONE or INVISIBLE alike, is skipped along with everything
        // under it.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly, without trimming.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Children are searched depth first in child order, and the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
