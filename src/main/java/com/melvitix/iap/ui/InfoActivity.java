/*
 * Shows a paged feed whose first-page URL comes from the "FeedUrl" field of the "RouterData" JSON
 * extra. initData finds the views, starts the first load, attaches the adapter and listeners, and
 * registers a local refresh receiver. Pull-to-refresh reloads the first page and replaces the
 * list. Stopping a downward scroll on the last item fetches nextPageUrl and appends that page into
 * the same pagerPacket. The title bar is set up at creation and set up again after each first-page
 * load, so its right button follows the latest pagerPacket.
 */
package com.melvitix.iap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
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
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.view.BetterRecyclerView;
import com.melvitix.iap.view.PopupMenu;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.iap.view.VerticalSwipeRefreshLayout;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.HashMap;

public class InfoActivity extends IAPRootActivity {

	/**
	 * Last visible adapter position, read when scrolling stops to decide whether to fetch the next
	 * page.
	 */
	private int lastVisiblePosition;

	private LinearLayoutManager layoutManager;

	private BroadcastReceiver refreshReceiver;

	/**
	 * Latest parsed feed. Null until the first load succeeds; later pages are appended into its
	 * contents list.
	 */
	private PagerPacket pagerPacket;

	private CoreComponentAdapter adapter;

	private VerticalSwipeRefreshLayout refreshLayout;

	private BetterRecyclerView recyclerView;

	private String feedUrl;

	private PopupMenu menuPopup;

	/**
	 * True when the most recent scroll delta moved down; load-more only fires if the list came to
	 * rest after a downward scroll.
	 */
	private boolean scrolledDown = false;

	/**
	 * Guards against starting a second next-page request while one is in flight; cleared on
	 * success, on error, or when there is no next URL.
	 */
	private boolean isLoadingMore = false;

	private void setupAdapter() {
		// On the first call pagerPacket is still null because loadFeed is asynchronous, so the
		// adapter starts with null items and is filled in loadFeed's onSuccess.
		adapter = new CoreComponentAdapter(this, pagerPacket == null ? null
				: pagerPacket.getContents());
		recyclerView.setAdapter(adapter);
	}

	private void setupListeners() {

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadFeed();
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Example: with 20 items and the last visible position 19, 19 + 1 == 20, so the
				// next page is requested. An empty nextPageUrl resets the flag at once, which
				// marks the end of the feed.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& scrolledDown) {

					lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
					if (lastVisiblePosition + 1 == adapter.getItemCount()
							&& !isLoadingMore) {

						isLoadingMore = true;
						if (TextUtils.isEmpty(pagerPacket.getNextPageUrl())) {
							isLoadingMore = false;
						} else {
							loadMore();
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Pull-to-refresh is enabled only while the first attached child's top is not
				// above the list's top edge, or when there are no children.
				int firstChildTop = (recyclerView == null || recyclerView
						.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0)
						.getTop();
				refreshLayout.setEnabled(firstChildTop >= 0);

				if (dy > 0) {
					scrolledDown = true;
				} else {
					scrolledDown = false;
				}
			}
		});
	}

	private void loadFeed() {
		refreshLayout.setRefreshing(true);
		// Request type 2 with an empty parameter map.
		HashMap<String, String> map = new HashMap<>();
		HttpClient.getInstance(this).request(feedUrl,
				2, map,
				new HttpClient.ResponseCallback() {

					@Override
					public void onError(Object error) {
						refreshLayout.setRefreshing(false);
						if (null != error) {
							Logger.json(error.toString());
							ToastUtils.showLongToast(InfoActivity.this,
									error.toString());
						}
					}

					@Override
					public void onSuccess(Object data) {
						// Replaces pagerPacket with the new first page, sets up the title bar
						// again for its right button, then swaps the adapter's items.
						Logger.json(data.toString());
						pagerPacket = NewsParser.parsePagerPacket(
								data.toString());
						initTitleBar();
						adapter.setItems(pagerPacket.getContents());
						adapter.notifyDataSetChanged();
						refreshLayout.setRefreshing(false);
					}
				});
	}

	private void loadMore() {
		// Footer state is set to 0 before the request and back to 2 when it succeeds or fails.
		adapter.setFooterState(0);
		HashMap<String, String> map = new HashMap<>();
		// Request type 1 for the stored next-page URL; pagerPacket cannot be null here because the
		// scroll listener has just read its nextPageUrl.
		HttpClient.getInstance(this).request(pagerPacket.getNextPageUrl(),
				1, map,
				new HttpClient.ResponseCallback() {

					@Override
					public void onError(Object error) {
						adapter.setFooterState(2);
						isLoadingMore = false;
						if (null != error) {
							Logger.json(error.toString());
						}
					}

					@Override
					public void onSuccess(Object data) {
						Logger.json(data.toString());
						PagerPacket pp = NewsParser.parsePagerPacket(data
								.toString());
						// New items are appended to the existing contents list, and the next URL
						// is replaced, so a page without one ends further loading.
						pagerPacket.getContents().addAll(pp.getContents());
						pagerPacket.setNextPageUrl(pp.getNextPageUrl());
						adapter.setFooterState(2);
						adapter.notifyDataSetChanged();
						isLoadingMore = false;
					}
				});
	}

	private void registerRefreshReceiver() {

		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The action string is the package name plus a fixed suffix, matching the filter
				// below. Through LocalBroadcastManager only broadcasts sent within this process
				// reach the receiver.
				if ((getPackageName() + ":android.intent.action.refresh.second")
						.equals(intent.getAction())) {

					if (recyclerView != null
							&& recyclerView.getAdapter() != null) {

						((CoreComponentAdapter) recyclerView.getAdapter())
								.refreshFooter();
					}
				}
			}
		};
		IntentFilter filters = new IntentFilter();
		filters.addAction(getPackageName()
				+ ":android.intent.action.refresh.second");
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filters);
	}

	@Override
	protected boolean skipEnterAnimation() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_info;
	}

	@Override
	protected void initTitleBar() {
		getTitleBar().showLeftDrawable();
		getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(InfoActivity.this);
			}
		});
		// Only a non-null "Title" leads to the right-button setup below. On the first call from
		// onCreate, pagerPacket is still null, so only the left button and title are set.
		JSONObject args = JsonUtils
				.parseJson(getIntent().getStringExtra("RouterData"));
		String title = JsonUtils.getString(args, "Title");
		if (title != null) {
			getTitleBar().setCenterTitleText(title);
			getTitleBar().showCenterTitle();
			if (pagerPacket != null) {
				if (pagerPacket.hasRightButton()) {
					if (pagerPacket.getRightButton().hasSubMenu()) {
						// A right button with a sub-menu shows its icon at 15 dp square and, when
						// tapped, opens a popup menu whose items are routed through RouterControl.
						Picasso.with(this)
								.load(pagerPacket.getRightButton().getIconUrl())
								.resize(CommonUtils.dpToPx(this, 15.0F),
										CommonUtils.dpToPx(this, 15.0F)).centerInside()
								.into(getTitleBar().getRightImageView());
						getTitleBar().showRightImage();
						if (pagerPacket.getRightButton().hasTitle()) {
							getTitleBar().setRightTitleText(
									pagerPacket.getRightButton().getTitle());
							getTitleBar().showRightTitle();
						} else {
							getTitleBar().hideRightTitle();
						}

						getTitleBar().setRightDrawableOnClickListener(
								new SafeClickListener() {

									@Override
									public void handleClick(View v) {

										menuPopup = new PopupMenu(
												InfoActivity.this,
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT,
												pagerPacket.getRightButton().getSubMenuItems());
										menuPopup
												.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

													@Override
													public void onMenuItemClick(
															MenuItemBean menuItemBean,
															int index) {

														RouterControl
																.getInstance(
																		InfoActivity.this)
																.routeObject(
																		InfoActivity.this,
																		menuItemBean);
													}
												});

										// The same array is reused: x comes from the right image's
										// screen position and y from the title bar's bottom line,
										// so the popup opens below the bar.
										int[] location = new int[2];
										getTitleBar().getRightImageView()
												.getLocationOnScreen(location);
										int x = location[0];
										getTitleBar().getBottomLine()
												.getLocationOnScreen(location);
										int y = location[1];
										menuPopup
												.showAt(getTitleBar()
														.getRightImageView(), x,
														y);
									}
								});
					} else {
						// Without a sub-menu, tapping the icon routes the right button itself.
						Picasso.with(this)
								.load(pagerPacket.getRightButton().getIconUrl())
								.resize(CommonUtils.dpToPx(this, 15.0F),
										CommonUtils.dpToPx(this, 15.0F)).centerInside()
								.into(getTitleBar().getRightImageView());
						getTitleBar().showRightImage();
						getTitleBar().setRightDrawableOnClickListener(
								new SafeClickListener() {

									@Override
									public void handleClick(View v) {

										RouterControl
												.getInstance(InfoActivity.this)
												.routeObject(
														InfoActivity.this,
														pagerPacket.getRightButton());
									}
								});

						if (pagerPacket.getRightButton().hasTitle()) {
							getTitleBar().setRightTitleText(
									pagerPacket.getRightButton().getTitle());
							getTitleBar().showRightTitle();
						} else {
							getTitleBar().hideRightTitle();
						}
					}
				} else {
					// With no right button, any icon and title left from a previous page are
					// hidden.
					getTitleBar().hideRightImage();
					getTitleBar().hideRightTitle();
				}
			}
		}
	}

	/**
	 * Reads the feed URL from the "RouterData" extra. It must run before setupContent, which uses
	 * feedUrl and the views found here.
	 */
	public void initViews() {
		JSONObject args = JsonUtils
				.parseJson(getIntent().getStringExtra("RouterData"));
		feedUrl = JsonUtils.getString(args, "FeedUrl");
		menuPopup = null;
		recyclerView = (BetterRecyclerView) findViewById(R.id.recyclerview);

		refreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
				R.color.refresh_progress_2, R.color.refresh_progress_3,
				R.color.refresh_progress_4);

		// The refresh spinner is offset 24 dp, converted to pixels with the screen density.
		refreshLayout
				.setProgressViewOffset(true, 0, (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
								.getDisplayMetrics()));
		
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	protected void initData() {
		initViews();
		setupContent();
		registerRefreshReceiver();
	}

	public void setupContent() {
		loadFeed();
		setupAdapter();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in initData is removed once the base class has dismissed its
		// dialog.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}
	
}
