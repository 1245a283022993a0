/*
 * Tests the feed page that a FeedUrl route opens. The @Before method routes from Home, starts the
 * resulting InfoActivity and waits for the first page, leaving info and list set for each test.
 * One test checks the title bar's text and that the right menu's entry starts the PDF screen. The
 * other pages by scrolling, refreshes through the pull listener, and refreshes again through a
 * local broadcast.
 */
package cn.zyt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.InfoActivity;
import com.melvitix.iap.ui.PDFDecodeActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** InfoActivity: the feed page a FeedUrl route opens. */
public class FeedPageTest extends AppTest {

    Activity info;
    RecyclerView list;

    @Before
    public void openFeedPage() throws Exception {
        Activity home = AppRunner.home();
        RouterControl.getInstance(home).routeJson(home,
                "{\"FeedUrl\":\"http://203.0.113.10:1080/clients/feed/info\",\"Title\":\"更多服务\"}", null);
        Intent intent = AppRunner.nextStarted(home);
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        info = AppRunner.start(intent);
        list = info.findViewById(R.id.recyclerview);
        // the first page: 10 items and the footer row
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 11));
    }

    @Test
    public void showsTitleAndRoutesTheRightMenu() throws Exception {
        String screen = AppRunner.screenText(info);
        assertTrue(screen, screen.contains("\"更多服务\"") && screen.contains("\"更多\"") && screen.contains("\"转账汇款\""));
        ((IAPRootActivity) info).getTitleBar().getRightImageView().performClick();
        // The menu is read from the latest popup window Robolectric recorded, and its entry's
        // label is the last child of the first row.
        ViewGroup menu = (ViewGroup) org.robolectric.Shadows.shadowOf(info.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup row = (ViewGroup) menu.getChildAt(0);
        assertEquals("费率说明", ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        row.performClick();
        assertEquals(PDFDecodeActivity.class.getName(), AppRunner.nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void pagesOnScrollRefreshesOnPullAndOnBroadcast() throws Exception {
        // a user scrolls again when a scroll stops short of the last row (rows grow as their pictures arrive)
        for (int tries = 0; tries < 3 && ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() < 10; tries++) {
            list.smoothScrollToPosition(10);
            AppRunner.runUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }
        // Reaching the footer loads the next page, and the count grows from 11 to 13.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 13));
        // The listener is read from SwipeRefreshLayout's private mListener field so onRefresh can
        // be called without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(info.findViewById(R.id.swiperefreshlayout), "mListener");
        pull.onRefresh();
        // The count returns to 11, so the refresh replaced both pages with the first.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getItemCount() == 11));
        // Counts range-change notifications; the observer is registered only after the refresh, so
        // only changes caused by the broadcast are counted.
        int[] changed = new int[1];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changed[0]++;
            }
        });
        // The action is the package name followed by this suffix; the page handling the broadcast
        // shows as at least one change notification.
        LocalBroadcastManager.getInstance(info).sendBroadcast(new Intent(info.getPackageName() + ":android.intent.action.refresh.second"));
        assertTrue(AppRunner.runUntil(() -> changed[0] > 0));
    }
}
