/*
 * Robolectric tests of the feed list on Home's first tab: paging as the list scrolls, the
 * component each item gets, pictures, the account chart, pull to refresh, the title bar buttons,
 * item taps, the notice ticker and the pay-code item. Each test starts Home with AppRunner.home(),
 * takes the first pager page's RecyclerView through list(), and polls with AppRunner.runUntil
 * until the server's answers have been bound. Checks read servers.requests and servers.transLog,
 * which record what the app asked the server for. Tests that need a user call
 * LoginTest.passwordLogin before Home opens, and chartShown pages in the rows that hold the chart.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import com.melvitix.iap.ui.InfoActivity;
import com.melvitix.iap.ui.WebActivity;
import com.melvitix.iap.ui.paycode.PayCodeActivity;
import com.melvitix.iap.view.LineChartView;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class HomeFeedTest extends AppTest {

    @Test
    public void theFeedPagesInAsItScrollsAndEveryComponentTypeRenders() throws Exception {
        Activity home = AppRunner.home();
        RecyclerView list = list(home);
        // The first page of the home feed binds as 11 rows; nothing below runs until they are in.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 11));

        // each scroll to the end asks for the NextPageUrl of the last page, until there is none
        scrollToEnd(list);
        // The second page adds 10 rows (11 + 10 = 21), fetched by the page=2 request checked next.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 21));
        assertTrue(servers.requests.contains("/clients/feed/home?page=2"));
        scrollToEnd(list);
        // The third page adds only 2 rows (21 + 2 = 23) and carries no next page, so the scroll
        // that follows sends no page=4 request.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 23));
        scrollToEnd(list);
        assertFalse(servers.requests.contains("/clients/feed/home?page=4"));

        // every item has its own component, 18 kinds in all
        Set<Integer> types = new HashSet<>();
        // Positions 0 to 21 must each map to a non-negative view type; the set keeps the distinct
        // ones, and 18 distinct types over 22 rows means some rows share a component.
        for (int i = 0; i < 22; i++) {
            int type = list.getAdapter().getItemViewType(i);
            assertTrue("item " + i + " has no component", type >= 0);
            types.add(type);
        }
        assertEquals(18, types.size());

        // all rows laid out at once, as on a tall screen
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 30000);
        String text = AppRunner.screenText(home);
        for (String shown : new String[]{"转账", "信用卡", "热门推荐", "积分当钱花", "百种好礼任你兑", "精选活动",
                "如何防范电信诈骗", "信用卡申请", "网点预约", "立即登录", "支付密码管理", "手势密码", "贷款计算器"}) {
            // screenText quotes each text, so matching the quoted form checks a whole text and not
            // part of a longer one.
            assertTrue(shown + " not in " + text, text.contains("\"" + shown + "\""));
        }
        // a list-menu row for a logged-in user only
        assertFalse(text.contains("设置支付密码"));
        // their pictures come from the server
        assertTrue(AppRunner.runUntil(() -> java.util.stream.Stream.of("banner1", "notice", "menu_transfer", "sep_bg",
                "hot", "promo", "rich_bg", "rich_icon", "more", "noword", "article", "setting", "arrow")
                .allMatch(img -> servers.requests.contains("/img/" + img + ".png"))));
        // Home opened logged out, so the logout row's picture is never fetched.
        assertFalse(servers.requests.contains("/img/logout.png"));
    }

    @Test
    public void itemsWithoutAnImageSizeKeepThePageAndBindWithoutIt() throws Exception {
        // The private seed field is read by reflection and each home feed item loses its ImageSize
        // before Home starts, so the first fetch already returns the changed items.
        com.google.gson.JsonObject seed = ReflectionHelpers.getField(servers, "seed");
        for (com.google.gson.JsonElement item : seed.getAsJsonObject("feeds").getAsJsonObject("home").getAsJsonArray("Contents")) {
            item.getAsJsonObject().remove("ImageSize");
        }
        Activity home = AppRunner.home();
        RecyclerView list = list(home);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 11));
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 30000);
        assertTrue(AppRunner.screenText(home).contains("\"热门推荐\""));
        assertTrue(AppRunner.runUntil(() -> servers.requests.contains("/img/hot.png")));
    }

    @Test
    public void theLineChartShowsTheLoggedInUsersAccountByMonth() throws Exception {
        // Logging in before Home opens lets the chart row bind with the user's accounts.
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity home = AppRunner.home();
        RecyclerView list = chartShown(home);
        // the debit account's latest month (2026-11): income 8500.00, expense 860.20 + 3120.00
        assertTrue(AppRunner.runUntil(() -> AppRunner.screenText(home).contains("\"¥ 8500.00\"")
                && AppRunner.screenText(home).contains("\"¥ 3980.20\"")));
        assertTrue(servers.transLog.contains("ActViewFroBalPre.do"));
        // the card is sized from its placeholder picture: the list's width, with room for the chart
        View chart = list.findViewById(R.id.linechart);
        // The card's parent must be at least as wide as the list, and the chart must be laid out
        // with a height.
        assertTrue(((View) chart.getParent()).getWidth() >= list.getWidth());
        assertTrue(chart.getHeight() > 0);
    }

    @Test
    public void theChartOfAUserWithoutADebitAccountIgnoresATapOnExpense() throws Exception {
        // the user's only account left is a credit card
        servers.gateway().userByMobile(LoginTest.MOBILE).getAsJsonArray("Accounts").remove(0);
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity home = AppRunner.home();
        RecyclerView list = chartShown(home);
        // The spinner showing marks the chart row as bound before the tap.
        assertTrue(AppRunner.runUntil(() -> list.findViewById(R.id.spinner) != null && list.findViewById(R.id.spinner).isShown()));
        list.findViewById(R.id.ll_expend).performClick();
        // The chart stays at TYPE_INCOME after the tap on expense.
        assertEquals(LineChartView.TYPE_INCOME, ((LineChartView) list.findViewById(R.id.linechart)).getType());
    }

    @Test
    public void pullingTheListDownReloadsTheFeed() throws Exception {
        Activity home = AppRunner.home();
        RecyclerView list = list(home);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 11));
        scrollToEnd(list);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 21));

        // the pull-down gesture ends in the layout's refresh listener (its spinner animation does not run here)
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The listener is SwipeRefreshLayout's private mListener, taken by reflection; calling it
        // directly stands for the end of the pull-down gesture.
        SwipeRefreshLayout.OnRefreshListener pulled = ReflectionHelpers.getField(refresh, "mListener");
        // Setting refreshing first lets the wait below see it cleared once the reload is done.
        refresh.setRefreshing(true);
        pulled.onRefresh();

        // Two requests for the exact first-page path, the first load and the reload; the page=2
        // request is a different string and is not counted.
        assertTrue(AppRunner.runUntil(() -> Collections.frequency(servers.requests, "/clients/feed/home") == 2
                && !refresh.isRefreshing()));
        // the first page again, in a new list
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void titleBarButtonsShowAndTheRightOneOpensItsMenu() throws Exception {
        Activity home = AppRunner.home();
        // Both title bar icons come from the server, so the test waits until both drawables are
        // set.
        assertTrue(AppRunner.runUntil(() -> HomeTest.bar(home).getRightImageView().getDrawable() != null
                && HomeTest.bar(home).getLeftImageView().getDrawable() != null));
        // the left button of Url "location" shows the city
        assertEquals(View.VISIBLE, HomeTest.bar(home).getLeftImageView().getVisibility());
        assertEquals("上海", HomeTest.bar(home).getLeftTitleTextView().getText().toString());

        HomeTest.bar(home).getRightImageView().performClick();
        // The right button's menu is the latest PopupWindow the Robolectric application shadow
        // recorded.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The menu entry is found by its label, and the click goes to the label's parent, the
        // entry's row.
        View item = HomeTest.find(menu.getContentView(), "网点服务");
        assertNotNull(HomeTest.find(menu.getContentView(), "扫一扫"));
        ((View) item.getParent()).performClick();

        assertFalse(menu.isShowing());
        Intent web = AppRunner.nextStarted(home);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // RouterData is a JSON string; the route it starts carries the menu entry's Url and Title.
        assertEquals("http://203.0.113.10:1080/web/index.html", new JSONObject(web.getStringExtra("RouterData")).getString("Url"));
        assertEquals("网点服务", new JSONObject(web.getStringExtra("RouterData")).getString("Title"));
    }

    @Test
    public void aTapOnAnItemHandsItsBeanToTheRouter() throws Exception {
        Activity home = AppRunner.home();
        RecyclerView list = list(home);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 11));
        // Row 4 is scrolled into view and the wait gives it time to bind; its result is not
        // asserted, so a missing separator shows up as a failure on the next line.
        list.scrollToPosition(4);
        AppRunner.runUntil(() -> HomeTest.find(list, "热门推荐") != null);

        // the separator's "更多"
        View separator = (View) HomeTest.find(list, "热门推荐").getParent();
        HomeTest.find(separator, "更多").performClick();
        Intent info = AppRunner.nextStarted(home);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        JSONObject routed = new JSONObject(info.getStringExtra("RouterData"));
        assertEquals("热门推荐", routed.getString("Title"));
        assertTrue(routed.getString("FeedUrl").endsWith("/clients/feed/info"));

        // a tap on the hot-product picture's right half opens that region's Url
        list.scrollToPosition(5);
        assertTrue(AppRunner.runUntil(() -> list.findViewHolderForAdapterPosition(5) != null));
        View hot = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_hot_pic);
        // Three quarters across and halfway down is a point in the picture's right half.
        float x = hot.getWidth() * 0.75f;
        float y = hot.getHeight() * 0.5f;
        // A DOWN then an UP 50 ms later at the same point make a tap on that point.
        hot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        hot.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent region = AppRunner.nextStarted(home);
        assertEquals("http://203.0.113.10:1080/web/faq.html", new JSONObject(region.getStringExtra("RouterData")).getString("Url"));
    }

    @Test
    public void theNoticeRowScrollsWhileShownAndStopsWhenScrolledAway() throws Exception {
        Activity home = AppRunner.home();
        RecyclerView list = list(home);
        assertTrue(AppRunner.runUntil(() -> HomeTest.find(list, "春节期间网点营业时间调整") != null));
        android.widget.TextSwitcher news = list.findViewById(R.id.tv_news);
        // The TextSwitcher's private scrollHandler is read by reflection; a pending message with
        // what 0 means the ticker is running.
        android.os.Handler ticker = ReflectionHelpers.getField(news, "scrollHandler");
        assertTrue(ticker.hasMessages(0));
        // each tick shows the next title
        for (String title : new String[] {"手机银行新版上线", "春节期间网点营业时间调整"}) {
            assertTrue(AppRunner.runUntil(() -> title.equals(((android.widget.TextView) news.getCurrentView()).getText().toString())));
        }
        // Scrolling to the last row moves the notice row off the screen, and the wait expects its
        // pending tick message to be gone.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppRunner.runUntil(() -> !ticker.hasMessages(0)));
    }

    @Test
    public void oneTapOnThePayCodeItemOpensThePayCode() throws Exception {
        LoginTest.passwordLogin(LoginTest.MOBILE, LoginTest.PASSWORD);
        Activity home = AppRunner.home();
        RecyclerView list = list(home);
        assertTrue(AppRunner.runUntil(() -> HomeTest.find(list, "付款码") != null));
        android.widget.GridView grid = list.findViewById(R.id.menu_gridview);
        // each tap alone opens it (the two guards on its way, the item's and the route's, keep their own times)
        for (int i = 0; i < 3; i++) {
            taps();
            // Grid item 1, with position 1 and id 1, is the pay-code item.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertEquals(PayCodeActivity.class.getName(), AppRunner.nextStarted(home).getComponent().getClassName());
        }
    }

    /** The feed of Home paged on to its second page and scrolled to the account chart (row 14). */
    private static RecyclerView chartShown(Activity home) throws InterruptedException {
        // Row 14 is on the second page, so the first page is awaited and a scroll to its end pages
        // in the second before the scroll to 14.
        RecyclerView list = list(home);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 11));
        scrollToEnd(list);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 21));
        list.scrollToPosition(14);
        return list;
    }

    /**
     * The first child of the pager is Home's first tab page, which holds the feed list.
     */
    private static RecyclerView list(Activity home) {
        ViewPager pager = home.findViewById(R.id.vp_pager);
        return pager.getChildAt(0).findViewById(R.id.recyclerview);
    }

    /** A user scrolls on until the last row shows (rows grow as their pictures arrive, so one scroll may stop short). */
    private static void scrollToEnd(RecyclerView list) throws InterruptedException {
        // At most three scrolls; if the last row still does not show, it returns without failing,
        // and the caller's wait on the row count is what fails.
        for (int tries = 0; tries < 3; tries++) {
            // The last position is read again on each try, since a page that arrived meanwhile
            // adds rows.
            int last = list.getAdapter().getItemCount() - 1;
            list.smoothScrollToPosition(last);
            // The last visible row is read only once the scroll has come to rest.
            AppRunner.runUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            if (((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= last) {
                return;
            }
        }
    }
}
