/*
 * A home tab page. It inflates a swipe-refresh RecyclerView, fetches the tab's feed URL through
 * HttpClient, and parses the response with NewsParser into a PagerPacket that CoreComponentAdapter
 * displays. The title bar is configured from the tab's layout title and from the packet's left and
 * right buttons. load does the fetch, the adapter and the listener setup once, guarded by the
 * loaded flag. Pull-to-refresh clears the flag and calls load again. packet is shared state: a
 * full load replaces it, while loadMore appends pages to it. loadingMore keeps page requests from
 * overlapping.
 */
package com.melvitix.iap.pager;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.core.CoreComponentAdapter;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.core.bean.MenuItemBean;
import com.melvitix.iap.core.bean.PagerPacket;
import com.melvitix.iap.core.bean.Tabs;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.CityHolder;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.view.PopupMenu;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.iap.view.VerticalSwipeRefreshLayout;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class HomePager extends BasePager {
    private TitleBarView titleBar;
    private Tabs tabs;
    private String imageBaseUrl;
    private PopupMenu popupMenu;

    private VerticalSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CoreComponentAdapter adapter;
    /**
     * Null until the first successful feed response; updateTitleBar and initAdapter both handle
     * that case.
     */
    private PagerPacket packet;
    /**
     * Written and read only inside the scroll listener, when scrolling settles.
     */
    private int lastVisiblePosition;
    /**
     * Set from the sign of the last dy in onScrolled, so only a settle after scrolling down can
     * trigger paging.
     */
    private boolean scrolledDown = false;
    /**
     * True from the start of a page check until loadMore's callback, or until the check finds no
     * next page.
     */
    private boolean loadingMore = false;
    /**
     * Kept so setupListeners can remove the previous listener before adding a new one on each
     * refresh.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * super(activity) has already run createView, so the views exist before tabs, imageBaseUrl and
     * titleBar are assigned here.
     */
    public HomePager(Activity activity, TitleBarView titleBar, String imageBaseUrl, Tabs tabs) {
        super(activity);
        this.tabs = tabs;
        this.imageBaseUrl = imageBaseUrl;
        this.titleBar = titleBar;
    }

    private void initAdapter() {
        // Before any response has been parsed, the adapter starts with null contents; loadFeed's
        // success later sets its items.
        adapter = new CoreComponentAdapter(activity, packet == null ? null : packet.getContents());
        recyclerView.setAdapter(adapter);
    }

    private void updateTitleBar() {

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // A layout title ending in .png or .jpg is treated as an image path appended to
        // imageBaseUrl. The image is fitted centerInside into a box of screen width less
        // dpToPx(100) by dpToPx(30). Any other title is shown as text.
        if (tabs.getLayoutTitle().endsWith(".png") || tabs.getLayoutTitle().endsWith(".jpg")) {
            titleBar.showCenterImage();
            Picasso.with(activity).load(imageBaseUrl + tabs.getLayoutTitle()).resize((screenWidth - CommonUtils.dpToPx(activity, 100.0F)), CommonUtils.dpToPx(activity, 30.0F)).centerInside().into(titleBar.getCenterImageView());
            titleBar.hideCenterTitle();
        } else {
            titleBar.setCenterTitleText(tabs.getLayoutTitle());
            titleBar.showCenterTitle();
            titleBar.hideCenterImage();
        }

        // Without a packet, only the center title changes; the side buttons keep whatever state
        // they already had.
        if (packet==null)
            return;

        if (packet.hasLeftButton()) {
            // A button with a sub-menu gets a fresh PopupMenu on each click, built from its
            // sub-menu items. The menu is anchored to the left image at the screen y of the title
            // bar's bottom line, and a chosen item is routed through RouterControl.
            if (packet.getLeftButton().hasSubMenu()) {
                titleBar.showLeftImage();
                Picasso.with(activity).load(packet.getLeftButton().getIconUrl()).resize(CommonUtils.dpToPx(activity, 20.0F), CommonUtils.dpToPx(activity, 20.0F)).centerInside().into(titleBar.getLeftImageView());

                if (packet.getLeftButton().hasTitle()) {
                    titleBar.setLeftTitleText(packet.getLeftButton().getTitle());
                    titleBar.showLeftTitle();
                } else {
                    titleBar.hideLeftTitle();
                }

                titleBar.setLeftDrawableOnClickListener(new SafeClickListener() {
                    @Override
                    public void handleClick(View v) {
                        // packet is read at click time, so the menu reflects the most recently
                        // loaded packet, not the one present when the listener was set.
                        popupMenu = new PopupMenu(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, packet.getLeftButton().getSubMenuItems());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemBean item, int index) {
                                RouterControl.getInstance(activity).routeObject(activity, item);
                            }
                        });
                        int[] location = new int[2];
                        titleBar.getBottomLine().getLocationOnScreen(location);
                        int y = location[1];
                        popupMenu.show(titleBar.getLeftImageView(), 0, y);
                    }
                });
            } else {
                Picasso.with(activity).load(packet.getLeftButton().getIconUrl()).resize(CommonUtils.dpToPx(activity, 20.0F), CommonUtils.dpToPx(activity, 20.0F)).centerInside().into(titleBar.getLeftImageView());
                titleBar.showLeftImage();
                titleBar.setLeftDrawableOnClickListener(new SafeClickListener() {
                    @Override
                    public void handleClick(View v) {
                        RouterControl.getInstance(activity).routeObject(activity, packet.getLeftButton());
                    }
                });

                if (packet.getLeftButton().hasTitle()) {
                    // A button whose url is "location" shows CityHolder.cityName instead of its
                    // own title. It also gives the icon a 5dp left margin and makes the title text
                    // route the same way as the icon.
                    if ("location".equals(packet.getLeftButton().getUrl())) {
                        titleBar.setLeftTitleText(CityHolder.cityName);
                        // 间隔
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLeftImageView().getLayoutParams();
                        // applyDimension converts 5dp to pixels using the display density; for
                        // example, density 3.0 gives 15 px.
                        layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
                        titleBar.getLeftImageView().setLayoutParams(layoutParams);
                        titleBar.showLeftTitle();

                        titleBar.getLeftTitleTextView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RouterControl.getInstance(activity).routeObject(activity, packet.getLeftButton());
                            }
                        });
                    } else {
                        titleBar.setLeftTitleText(packet.getLeftButton().getTitle());
                        titleBar.showLeftTitle();
                    }
                } else {
                    titleBar.hideLeftTitle();
                }
            }
        } else {
            titleBar.hideLeftImage();
            titleBar.hideLeftTitle();
        }

        if (packet.hasRightButton()) {
            if (packet.getRightButton().hasSubMenu()) {
                Picasso.with(activity).load(packet.getRightButton().getIconUrl()).resize(CommonUtils.dpToPx(activity, 20.0F), CommonUtils.dpToPx(activity, 20.0F)).centerInside().into(titleBar.getRightImageView());
                titleBar.showRightImage();

                if (packet.getRightButton().hasTitle()) {
                    titleBar.setRightTitleText(packet.getRightButton().getTitle());
                    titleBar.showRightTitle();
                } else {
                    titleBar.hideRightTitle();
                }

                titleBar.setRightDrawableOnClickListener(new SafeClickListener() {
                    @Override
                    public void handleClick(View v) {
                        popupMenu = new PopupMenu(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, packet.getRightButton().getSubMenuItems());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemBean item, int index) {
                                RouterControl.getInstance(activity).routeObject(activity, item);
                            }
                        });
                        int[] location = new int[2];
                        // One array is reused for both screen-position reads, so x must be taken
                        // before the bottom line's position overwrites it.
                        titleBar.getRightImageView().getLocationOnScreen(location);
                        int x = location[0];
                        titleBar.getBottomLine().getLocationOnScreen(location);
                        int y = location[1];
                        popupMenu.show(titleBar.getRightImageView(), x, y);
                    }
                });
            } else {
                Picasso.with(activity).load(packet.getRightButton().getIconUrl()).resize(CommonUtils.dpToPx(activity, 20.0F), CommonUtils.dpToPx(activity, 20.0F)).centerInside().into(titleBar.getRightImageView());
                titleBar.showRightImage();
                titleBar.setRightDrawableOnClickListener(new SafeClickListener() {
                    @Override
                    public void handleClick(View v) {
                        RouterControl.getInstance(activity).routeObject(activity, packet.getRightButton());
                    }
                });

                if (packet.getRightButton().hasTitle()) {
                    titleBar.setRightTitleText(packet.getRightButton().getTitle());
                    titleBar.showRightTitle();
                } else {
                    titleBar.hideRightTitle();
                }

                // A url of "questions" leaves the badge untouched. "version" puts the app version
                // name into the right title and shows it. Any other url hides the badge.
                if (!"questions".equals(packet.getRightButton().getUrl())) {
                    if ("version".equals(packet.getRightButton().getUrl())) {
                        titleBar.setRightTitleText(CommonUtils.getVersionName(activity));
                        titleBar.showRightTitle();
                    } else
                        titleBar.hideRightBadge();
                }
            }
        } else {
            titleBar.hideRightImage();
            titleBar.hideRightTitle();
            titleBar.hideRightBadge();
        }
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag makes load repeat the full setup: a new request, a new adapter
                // and re-registered listeners.
                setLoaded(false);
                load();
            }
        });

        // Without this removal, every refresh would stack one more listener, and each of them
        // could start its own page load.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging triggers when scrolling settles after a downward scroll and the last
                // visible index plus one equals the item count. For example, with 10 items and
                // last visible index 9, 9 + 1 = 10, so the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown) {
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisiblePosition + 1 == adapter.getItemCount() && !loadingMore) {
                        loadingMore = true;

                        // When the last page has been loaded, the nextPageUrl should be empty
                        // In this case, don't send a HTTP request
                        if (TextUtils.isEmpty(packet.getNextPageUrl())) {
                            // The flag must be reset here, or it would stay true and block paging
                            // even after a refresh brings a new next-page URL.
                            loadingMore = false;
                        } else {
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the first attached child's top is at or
                // below the list's top edge; an empty list counts as at the top.
                int topRowVerticalPosition =
                        recyclerView == null || recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                if (dy > 0) {
                    scrolledDown = true;
                } else {
                    scrolledDown = false;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void loadFeed() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        String url = tabs.getFeedUrl();
        HttpClient.getInstance(activity).request(url, activity, requestParams, new HttpClient.ResponseCallback() {
            @Override
            public void onError(Object v) {
                // On error the spinner stops, and the packet and the adapter stay as they were.
                refreshLayout.setRefreshing(false);
                if (v != null) {
                    Logger.json(v.toString());
                }
            }

            @Override
            public void onSuccess(Object v) {
                Logger.json(v.toString());
                // The new packet replaces the old one completely; the title bar is rebuilt from
                // its buttons before the adapter gets the new contents.
                packet = NewsParser.parsePagerPacket(v.toString());
                updateTitleBar();
                adapter.setItems(packet.getContents());
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadMore() {
        // The footer is set to state 0 before the request and to 2 when it ends, on success and on
        // failure alike.
        adapter.setFooterState(0);

        HashMap<String, String> requestParams = new HashMap<String, String>();
        HttpClient.getInstance(activity).request(packet.getNextPageUrl(), activity, requestParams, new HttpClient.ResponseCallback() {
            @Override
            public void onError(Object v) {
                Logger.json(v.toString());
                ToastUtils.showLongToast(activity, "网络不见了！");
                adapter.setFooterState(2);
                loadingMore = false;
            }

            @Override
            public void onSuccess(Object v) {
                Logger.json(v.toString());

                PagerPacket morePacket = NewsParser.parsePagerPacket(v.toString());
                // The page's contents are appended in place to the existing list, and nextPageUrl
                // advances; an empty next URL stops further paging in the scroll listener.
                packet.getContents().addAll(morePacket.getContents());
                packet.setNextPageUrl(morePacket.getNextPageUrl());
                adapter.setFooterState(2);
                adapter.notifyDataSetChanged();
                loadingMore = false;
            }
        });
    }

    @Override
    public View createView() {
        // This runs inside BasePager's constructor, before HomePager's field initializers. Fields
        // assigned here must therefore have no initializer of their own, or it would overwrite
        // them.
        popupMenu = null;

        View rootView = View.inflate(activity, R.layout.home_pager, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        refreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3, R.color.refresh_progress_4);
        // The refresh spinner travels from offset 0 to 24dp, converted to pixels with the display
        // density.
        refreshLayout.setProgressViewOffset(true, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics()));
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void load() {
        // The fetch, adapter and listeners are set up only when loaded is false. updateTitleBar
        // runs on every call, which draws only the center title while packet is still null.
        if (!this.getLoaded()) {
            loadFeed();
            initAdapter();
            setupListeners();
            this.setLoaded(true);
        }
        updateTitleBar();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

}
