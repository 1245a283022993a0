/*
 * Shows the main screen. It reads a serialized Navigator from the launching intent, builds one
 * icon-and-title button and one HomePager per Navigator tab, and shows the pagers' root views in a
 * ViewPager. Tab taps and most broadcasts go through applyStatusBarColor, which marks one tab
 * selected, switches to its page and loads it. A local receiver handles login, logout, city
 * change, page refresh, session timeout, account closure and payment-registration actions. It also
 * sets the city from a one-shot location fix, registers the cloud-payment client and cleans its
 * cache by comparing stored user names in preferences, and asks for confirmation before exiting on
 * Back.
 */
package com.melvitix.iap.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.callback.CallBackIntent;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.core.CoreComponentAdapter;
import com.melvitix.iap.core.bean.Navigator;
import com.melvitix.iap.core.bean.Tabs;
import com.melvitix.iap.pager.BasePager;
import com.melvitix.iap.pager.HomePager;
import com.melvitix.iap.ui.regist.CityPickerActivity;
import com.melvitix.iap.ui.unionpay.PaymentActivity;
import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CityHolder;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.NfcUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.ToastUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.gieseckedevrient.android.hceclient.CPSError;
import com.gieseckedevrient.android.pushclient.HcePushService;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *
 *
 *  File: HomeActivity.java
 *
 *  Description: 主界面
 *
 * 	Functions: 加载底部Tab栏
 *
 * </pre>
 */
public class HomeActivity extends IAPRootActivity {

    private ViewPager viewPager;
    private ArrayList<Tabs> tabs;
    private LinearLayout tabContainer;
    private LinearLayout[] tabLayouts;
    private ImageView[] tabIcons;
    private TextView[] tabTitles;
    /**
     * Paired by index with statusStates. ColorStateList takes the first entry a view matches, so
     * the selected flag set in applyStatusBarColor chooses between the first color and gray.
     */
    private int[] tabColors = { Color.parseColor("#a90230"), Color.GRAY, Color.parseColor("#a90230"), Color.GRAY };
    private int[][] statusStates = { { android.R.attr.state_selected }, { -android.R.attr.state_selected },
	    { android.R.attr.state_pressed }, { -android.R.attr.state_pressed } };
    /**
     * One list serves both as the title text color and as the tint of every icon, so text and icon
     * change together when setSelected is called.
     */
    private ColorStateList colorStateList = new ColorStateList(statusStates, tabColors);
    /**
     * Holds one pager per tab, at the same index as tabs, tabIcons and tabTitles;
     * applyStatusBarColor and the refresh methods rely on that alignment.
     */
    private List<BasePager> tabFragments;
    private BroadcastReceiver logoutReceiver;
    private Navigator navigator;

    @Override
    protected boolean skipEnterAnimation() {
	return true;
    }

    @Override
    protected int getContentLayoutId() {
	return R.layout.activity_home;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initData() {
	viewPager = (ViewPager) findViewById(R.id.vp_pager);
	tabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
	// Requires a Bundle under "bundle" holding a serializable "Nav"; if either is missing, the
	// chain throws before any tab is built.
	navigator = (Navigator) getIntent().getExtras().getBundle("bundle").getSerializable("Nav");
	tabs = navigator.getTabs();
	// Order matters: initTabs needs the views and tabs found above, and the receiver's handlers
	// iterate tabFragments, which initTabs creates.
	initTabs(this);
	registerReceiver();
	initPaymentClient();
    }

    private void initTabs(Activity activity) {
	// Clears any old buttons so calling this again rebuilds the bar instead of appending to it.
	tabContainer.removeAllViews();
	tabIcons = new ImageView[tabs.size()];
	tabLayouts = new LinearLayout[tabs.size()];
	tabTitles = new TextView[tabs.size()];
	tabFragments = new ArrayList<BasePager>();
	int windowWidth = activity.getResources().getDisplayMetrics().widthPixels;

	for (int i = 0; i < tabs.size(); i++) {
	    Tabs tab = tabs.get(i);
	    tabLayouts[i] = new LinearLayout(activity);
	    tabLayouts[i].setOrientation(LinearLayout.VERTICAL);
	    tabLayouts[i].setGravity(Gravity.CENTER);
	    // Each button gets an equal share of the screen width plus weight 1, 50 dp high; for
	    // example 1080 px over 4 tabs gives 270 px each.
	    tabLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(windowWidth / tabs.size(),
		    CommonUtils.dpToPx(this, 50.0F), 1f));

	    tabTitles[i] = new TextView(activity);
	    tabTitles[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT));
	    tabTitles[i].setText(tab.getTitle());
	    tabTitles[i].setGravity(Gravity.CENTER);
	    tabTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
	    tabTitles[i].setClickable(true);
	    // The title and the icon each get a listener for the same index, so tapping either one
	    // selects the tab.
	    tabTitles[i].setOnClickListener(new TabClickListener(i));
	    tabTitles[i].setTextColor(colorStateList);

	    tabIcons[i] = new ImageView(activity);
	    tabIcons[i].setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dpToPx(this, 30.0F), CommonUtils.dpToPx(
		    this, 30.0F)));
	    tabIcons[i].setBackgroundColor(Color.TRANSPARENT);

	    // A URL containing a scheme separator is used as is; any other value is appended directly
	    // to the navigator's base URL with no separator added, so the base must supply it.
	    if (tab.getImageUrl().contains("://")) {
		loadTabIcon(tab.getImageUrl(), tabIcons[i]);
	    } else {
		loadTabIcon(navigator.getBaseUrl() + tab.getImageUrl(), tabIcons[i]);
	    }
	    tabIcons[i].setOnClickListener(new TabClickListener(i));
	    tabLayouts[i].addView(tabIcons[i]);
	    tabLayouts[i].addView(tabTitles[i]);
	    tabContainer.addView(tabLayouts[i]);
	    tabFragments.add(new HomePager(activity, getTitleBar(), navigator.getBaseUrl(), tab));
	}
	viewPager.setAdapter(new TabPagerAdapter(tabFragments));
	// Keeps every other page alive off screen; with 4 tabs the limit is 3, so switching tabs never
	// destroys a page's view.
	viewPager.setOffscreenPageLimit(tabFragments.size() - 1);
	// On a fresh adapter the current item is 0, so the first tab is selected and loaded at start.
	applyStatusBarColor(viewPager.getCurrentItem());

    }

    /**
     * Loads an icon through the Picasso singleton. On success, it wraps the bitmap in a drawable
     * tinted with SRC_IN, so the opaque pixels take the state color and follow the icon's selected
     * flag. On failure or while a load is pending, nothing is set and the icon stays empty.
     */
    private void loadTabIcon(final String imgUrl, final ImageView icon) {
	Target target = new Target() {
	    @Override
	    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
		Drawable drawable = DrawableCompat.wrap(new BitmapDrawable(bitmap));
		DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
		DrawableCompat.setTintList(drawable, colorStateList);
		icon.setImageDrawable(drawable);
	    }

	    @Override
	    public void onBitmapFailed(Drawable drawable) {
	    }

	    @Override
	    public void onPrepareLoad(Drawable drawable) {

	    }
	};
	// 持有Target引用，避免被回收
	icon.setTag(target);
	Picasso.with(this).load(imgUrl).into(target);
    }

    /**
     * Back shows an exit confirmation instead of finishing, and returning true consumes the key.
     * Cancel only closes the dialog. Confirm logs out through CommonUtils and then ends the
     * process. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(this, "您确定要退出客户端吗");
	    dialog.b(2).a(new String[] { "取消", "确定" });
	    // Listeners are given in the same order as the button texts above: the first one only
	    // cancels, the second one exits.
	    dialog.a(new OnBtnClickL[] { new OnBtnClickL() {
		@Override
		public void onBtnClick() {
		    dialog.cancel();
		}
	    }, new OnBtnClickL() {
		@Override
		public void onBtnClick() {
		    dialog.cancel();
		    CommonUtils.logout(HomeActivity.this);
		    android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(0);
		}
	    } });
	    dialog.show();
	    return true;
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    /**
     * Captures the tab index when the listener is built, so each icon and title always selects its
     * own tab.
     */
    private class TabClickListener implements View.OnClickListener {
	private int position;

	public TabClickListener(int position) {
	    this.position = position;
	}

	@Override
	public void onClick(View v) {
	    applyStatusBarColor(position);
	}
    }

    /**
     * Uses plain views as pages: the key for each item is the pager's rootView itself, which is
     * why isViewFromObject compares by identity.
     */
    class TabPagerAdapter extends PagerAdapter {

	List<BasePager> fragments;

	public TabPagerAdapter(List<BasePager> fragments) {
	    this.fragments = fragments;
	}

	@Override
	public int getCount() {
	    return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    container.addView(fragments.get(position).rootView);
	    return fragments.get(position).rootView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    // Only detaches the view; the pager stays in the list, so instantiateItem can add the same
	    // rootView again later.
	    container.removeView(fragments.get(position).rootView);
	}
    }

    /**
     * Clears selection on every tab, selects the given one and switches the pager without
     * animation if needed. It then calls load on that pager every time, even when the page is
     * already shown. The position must be between 0 and the tab count minus 1.
     */
    public void applyStatusBarColor(int position) {
	BasePager pager = tabFragments.get(position);
	for (int i = 0; i < tabs.size(); i++) {
	    tabIcons[i].setSelected(false);
	    tabTitles[i].setSelected(false);
	}
	tabIcons[position].setSelected(true);
	tabTitles[position].setSelected(true);
	if (viewPager.getCurrentItem() != position) {
	    viewPager.setCurrentItem(position, false);
	}
	pager.load();
    }

    private void registerReceiver() {
	logoutReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
		// 登陆成功
		if ((getPackageName() + ":android.intent.action.login").equals(intent.getAction())) {
		    // After login, every page's footer is refreshed and the first tab is selected and
		    // reloaded.
		    refreshPage(0);
		    // When the "CPS" extra is true and the device passes the NFC check, cleanCpsCache
		    // either registers the payment client or cleans its cache.
		    if (intent.getBooleanExtra("CPS", false)) {
			if (NfcUtils.isSupported(getRootActivity())) {
			    cleanCpsCache();
			}
		    }
		    // The loggedIn flag and a non-null user are checked before reading the status; only
		    // status "1" shows the account-status alert.
		    if (AppConfig.loggedIn && UserManager.getInstance().getUser() != null
			    && UserManager.getInstance().getUser().getUserStatus().equals("1")) {
			CommonUtils.showAccountStatusAlert(HomeActivity.this, UserManager.getInstance().getUser()
				.getUserStatus());
		    }
		}

		// 用户注销
		else if ((getPackageName() + ":android.intent.action.logout").equals(intent.getAction())) {
		    clearPageCaches();
		}

		// 城市切换
		else if ((getPackageName() + ":android.intent.action.toggle.workspace").equals(intent.getAction())) {
		    // Only updates the title bar's left text from CityHolder; the CityCode extra sent with
		    // this action is not read here.
		    getTitleBar().getLeftTitleTextView().setText(CityHolder.cityName);
		}

		// 主页刷新
		else if ((getPackageName() + ":android.intent.action.toggle.home").equals(intent.getAction())) {
		    refreshPage(0);
		}

		// 卡商城刷新
		else if ((getPackageName() + ":android.intent.action.cardshop.home").equals(intent.getAction())) {
		    // Fixed index: the Navigator must supply at least three tabs, and at least four for
		    // the refresh.mypage branch below.
		    refreshPage(2);
		}

		// 我的页面刷新
		else if ((getPackageName() + ":android.intent.action.refresh.mypage").equals(intent.getAction())) {
		    refreshPage(3);
		}
		// 会话超时
		else if ((getPackageName() + ":android.intent.action.trans.sessiontimeout").equals(intent.getAction())) {
		    String result = intent.getStringExtra("result");
		    // These actions must carry a PluginEntity under "PluginEntity"; its activity hosts the
		    // dialog and is the one finished afterwards.
		    final PluginEntity entity = (PluginEntity) intent.getExtras().getSerializable("PluginEntity");
		    showSessionTimeoutDialog(result, entity);
		}
		// 账户销户提醒
		else if ((getPackageName() + ":android.intent.action.trans.accountout").equals(intent.getAction())) {
		    String result = intent.getStringExtra("result");
		    final PluginEntity entity = (PluginEntity) intent.getExtras().getSerializable("PluginEntity");
		    showAccountOutDialog(result, entity);
		}
		// 云支付注册
		else if ((getPackageName() + ":android.intent.action.register.cps").equals(intent.getAction())) {
		    if (NfcUtils.isSupported(getRootActivity())) {
			registerCps();
		    }
		}
	    }
	};
	// Lists the same nine actions the handler checks. The manager is local, so only broadcasts
	// sent inside this app process arrive.
	IntentFilter filter = new IntentFilter();
	filter.addAction(getPackageName() + ":android.intent.action.login");
	filter.addAction(getPackageName() + ":android.intent.action.logout");
	filter.addAction(getPackageName() + ":android.intent.action.toggle.workspace");
	filter.addAction(getPackageName() + ":android.intent.action.toggle.home");
	filter.addAction(getPackageName() + ":android.intent.action.cardshop.home");
	filter.addAction(getPackageName() + ":android.intent.action.refresh.mypage");
	filter.addAction(getPackageName() + ":android.intent.action.trans.sessiontimeout");
	filter.addAction(getPackageName() + ":android.intent.action.trans.accountout");
	filter.addAction(getPackageName() + ":android.intent.action.register.cps");
	LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
    }

    /**
     * Clears the login state and refreshes the page footers immediately, before the user confirms.
     * The single button then opens LoginActivity from the entity's activity and finishes that
     * activity. Any maskDialog from the superclass is dismissed first.
     */
    private void showSessionTimeoutDialog(String info, final PluginEntity entity) {
	if (maskDialog != null) {
	    maskDialog.dismiss();
	}
	AppConfig.loggedIn = false;
	UserManager.getInstance().setUser(null);
	clearPageCaches();
	new AlertView.Builder().b(info).a(new String[] { "确认" })
		.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(Object o, int position) {
			ActivityUtils
				.startActivity(entity.getActivity(), new Intent(entity.getActivity(), LoginActivity.class));
			ActivityUtils.finishActivity(entity.getActivity());
		    }
		}).setStyle(AlertView.Style.Alert).setContext(entity.getActivity()).build().show();
    }

    private void showAccountOutDialog(String info, final PluginEntity entity) {
	if (maskDialog != null) {
	    maskDialog.dismiss();
	}
	AppConfig.loggedIn = false;
	UserManager.getInstance().setUser(null);
	clearPageCaches();
	// Unlike the session timeout, closing the account also resets the two stored unlock
	// preferences to null.
	GestureSettingHelper.putPreference(entity.getActivity(), "startGesture", null);
	GestureSettingHelper.putPreference(entity.getActivity(), "startFinger", null);
	new AlertView.Builder().b(info).a(new String[] { "确认" })
		.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(Object o, int position) {
			ActivityUtils
				.startActivity(entity.getActivity(), new Intent(entity.getActivity(), LoginActivity.class));
			ActivityUtils.finishActivity(entity.getActivity());
		    }
		}).setStyle(AlertView.Style.Alert).setContext(entity.getActivity()).build().show();
    }

    /**
     * Calls refreshFooter on each pager whose recycler view has an adapter, and skips the rest;
     * the cast requires that adapter to be a CoreComponentAdapter.
     */
    private void clearPageCaches() {
	for (int i = 0; i < tabFragments.size(); i++) {
	    BasePager pager = tabFragments.get(i);
	    if (pager.getRecyclerView() != null && pager.getRecyclerView().getAdapter() != null) {
		((CoreComponentAdapter) pager.getRecyclerView().getAdapter()).refreshFooter();
	    }
	}
    }

    /**
     * Refreshes the footers exactly as clearPageCaches does, then selects and loads the given
     * page.
     */
    private void refreshPage(int pageIndex) {
	for (int i = 0; i < tabFragments.size(); i++) {
	    BasePager pager = tabFragments.get(i);
	    if (pager.getRecyclerView() != null && pager.getRecyclerView().getAdapter() != null) {
		((CoreComponentAdapter) pager.getRecyclerView().getAdapter()).refreshFooter();
	    }
	}
	applyStatusBarColor(pageIndex);
    }

    /**
     * The result comes back through CallBackIntent. Only a non-empty "City" extra updates the city
     * name and broadcasts toggle.workspace. The code sent is whatever CityHolder already holds,
     * because the picker result does not set it here.
     */
    public void openCityPicker() {
	Intent intent = new Intent(this, CityPickerActivity.class);
	startActivityForResult(intent, new CallBackIntent() {
	    @Override
	    public void onResult(Intent data) {
		if (data != null && !TextUtils.isEmpty(data.getStringExtra("City"))) {
		    CityHolder.cityName = data.getStringExtra("City");
		    Intent intent = new Intent(getPackageName() + ":android.intent.action.toggle.workspace");
		    intent.putExtra("CityCode", CityHolder.cityCode);
		    LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
		}
	    }
	});
    }

    /**
     * Replaced on each startLocation call and released in onDestroy.
     */
    private AMapLocationClient locationClient;

    /**
     * 重新定位（路由 "location"），定位成功后与选择城市一样更新城市并通知切换
     */
    public void startLocation() {
	// Stops and destroys the previous client, so repeated calls do not leave several clients
	// running.
	releaseLocationClient();
	locationClient = new AMapLocationClient(this);
	AMapLocationClientOption locationOption = new AMapLocationClientOption();
	locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	// Asks for one high-accuracy fix, so the listener handles a single result per call.
	locationOption.setOnceLocation(true);
	locationClient.setLocationOption(locationOption);
	locationClient.setLocationListener(new AMapLocationListener() {
	    @Override
	    public void onLocationChanged(AMapLocation aMapLocation) {
		// Error code 0 means success; any other code or a null result leaves the city unchanged
		// and sends nothing.
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
		    CityHolder.cityName = com.zaaach.citypicker.d.b.a(aMapLocation.getCity(), aMapLocation.getDistrict());
		    CityHolder.cityCode = aMapLocation.getCityCode();
		    Intent intent = new Intent(getPackageName() + ":android.intent.action.toggle.workspace");
		    intent.putExtra("CityCode", CityHolder.cityCode);
		    LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
		}
	    }
	});
	locationClient.startLocation();
    }

    private void releaseLocationClient() {
	if (locationClient != null) {
	    locationClient.stopLocation();
	    locationClient.onDestroy();
	}
    }

    @Override
    protected void onDestroy() {
	// Releases the location client before the superclass tears down. After that, it removes the
	// receiver and this activity's registration with the payment controller.
	releaseLocationClient();
	super.onDestroy();
	LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
	CpApplicationController.getInstance().unregisterHomeScreenActivity();
    }

    /**
     * 初始化云支付注册
     */
    private void initPaymentClient() {
	// Registers this activity with the controller singleton; onDestroy undoes this.
	CpApplicationController.getInstance().registerHomeScreenActivity(this);
	getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    /**
     * Set only through this.userName in registerCps, because the local variable there shadows it.
     * setInitializeResult stores it as the registered name on success.
     */
    private String userName;

    /**
     * 注册云支付
     */
    private void registerCps() {

	// 检查云支付是否注册成功？
	String registeredUserName = GestureSettingHelper.getPreferenceOrDefault(this, "CPS_RegisteredUserName", "");
	String userName = GestureSettingHelper.getPreference(this, "CPS_LoginUserName");
	// Proceeds when no name is registered or the registered name differs from the login name. For
	// example, registered "a" with login "a" skips; registered "a" with login "b" proceeds.
	if (TextUtils.isEmpty(registeredUserName) || !registeredUserName.equals(userName)) {
	    String cps_url = null;
	    // Reads cps_url from the manifest meta-data and falls back to a built-in URL when the
	    // package lookup fails or the metaData bundle is null.
	    try {
		ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
			PackageManager.GET_META_DATA);
		cps_url = appInfo.metaData.getString("cps_url");
	    } catch (PackageManager.NameNotFoundException e) {
		Logger.d("Failed to load meta-data, NameNotFound: " + e.getMessage(), new Object[0]);
		cps_url = "https://203.0.113.10:11001/appgw/clientService/clientRegister";
	    } catch (NullPointerException e) {
		Logger.d("Failed to load meta-data, NullPointer: " + e.getMessage(), new Object[0]);
		cps_url = "https://203.0.113.10:11001/appgw/clientService/clientRegister";
	    }
	    if (cps_url != null && !cps_url.isEmpty() && cps_url.length() == 0) {

	    }

	    // 启动Push服务
	    Intent intent = new Intent(getApplicationContext(), HcePushService.class);
	    Logger.d("onCreate() --------.", new Object[0]);
	    // The push service is started on every attempt that gets past the name check.
	    getApplicationContext().startService(intent);

	    if (CpApplicationController.getInstance().isCpClientInitialized()) {
		Logger.d("onCreate() CP client is already initialized. Disabling the init button.", new Object[0]);
	    } else {
		try {
		    this.userName = GestureSettingHelper.getPreference(this, "CPS_LoginUserName");
		    // An empty login name ends without initializing; a null name throws here, and the
		    // catch below only prints it.
		    if (this.userName.isEmpty() || this.userName.equals("")) {
			return;
		    } else {
			// The controller's userId is set before initializeCpClient is called.
			CpApplicationController.getInstance().userId = this.userName;
			if (CpApplicationController.getInstance().isCpClientInitialized()) {
			    if (!CpApplicationController.getInstance().getRunningCpClient().getRegisterUserId()
				    .equalsIgnoreCase(this.userName)) {
				ToastUtils.showLongToast(this, "本应用已经由用户注册云支付系统,您已经不能注册.");
				return;
			    } else {
				CpApplicationController.getInstance().userId = this.userName;
			    }
			}
			CpApplicationController.getInstance().initializeCpClient();
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    Logger.d("onCreate() end.", new Object[0]);
	}
    }

    /**
     * With no registered name, it delegates to registerCps. Otherwise it sets the controller's
     * userId to the registered name and cleans the controller's storage cache only when the login
     * name differs. That branch does not register again. Any exception is only logged.
     */
    public void cleanCpsCache() {
	String registeredUserName = GestureSettingHelper.getPreferenceOrDefault(this, "CPS_RegisteredUserName", "");
	if (TextUtils.isEmpty(registeredUserName)) {
	    registerCps();

	} else {
	    Logger.d("cleanCacheButton: was clicked.", new Object[0]);

	    try {
		// Save userId.
		CpApplicationController.getInstance().userId = registeredUserName;

		String userName = GestureSettingHelper.getPreference(this, "CPS_LoginUserName");
		if (registeredUserName.equals(userName)) {
		    // 用户未发生变化，不需要清理缓存
		    Logger.d("cleanCacheButton: CP client cache is being cleaned.", new Object[0]);
		    return;
		} else {
		    // 用户已经发生变化，清理缓存
		    CpApplicationController.getInstance().cleanStorageCache();
		    Logger.d("cleanCacheButton: CP client cache is being cleaned.", new Object[0]);
		}

	    } catch (Exception e) {
		// In case context has not been saved.
		Logger.d("cleanCacheButton: context has not been saved.", new Object[0]);
	    }

	    Logger.d("cleanCacheButton: end.", new Object[0]);
	}

    }

    /**
     * Always returns an empty string and logs its begin and end.
     */
    public String getServerUrlFromInput() {
	Logger.d("getServerUrlFromInput() begin.", new Object[0]);

	String serverUrl = "";

	Logger.d("getServerUrlFromInput() end. serverUrl: " + serverUrl, new Object[0]);

	return serverUrl;
    }

    /**
     * Posts to the UI thread. ERROR_NONE stores the userName field as CPS_RegisteredUserName,
     * which registerCps and cleanCpsCache compare with the login name. Other codes store nothing.
     */
    public void setInitializeResult(final CPSError errorCode, final String errorMessage) {
	Logger.d("setInitializeResult() begin. errorMessage: " + errorMessage, new Object[0]);

	runOnUiThread(new Runnable() {
	    public void run() {

		if (errorCode == CPSError.ERROR_NONE) {
		    // Register success.
		    GestureSettingHelper.putPreference(HomeActivity.this, "CPS_RegisteredUserName", userName);
		}
	    }
	});

	Logger.d("setInitializeResult() end.", new Object[0]);
    }

    /**
     * Passes the amount as its BigDecimal string, for example new BigDecimal("12.50") gives
     * "12.50"; a null amount throws.
     */
    public void startPayment(String cardId, String orderId, BigDecimal amount) {
	// 打开付款页面
	Intent paymentIntent = new Intent(Intent.ACTION_VIEW, null, this, PaymentActivity.class);
	paymentIntent.putExtra("cardId", cardId);
	paymentIntent.putExtra("amount", amount.toString());
	startActivity(paymentIntent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// Reads the same "Nav" key that onSaveInstanceState writes, so the navigator survives
	// recreation.
	navigator = (Navigator) savedInstanceState.getSerializable("Nav");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	outState.putSerializable("Nav", navigator);
	super.onSaveInstanceState(outState);
    }

}
