/*
 * Shows a page in a CSIIWebView that is added to web_container, using the "RouterData" JSON from
 * the intent. initTitleBar sets the static instance, registers the screen receiver and wires the
 * back and "完成" buttons. initData builds the view, copies the "Params" extra into its VxEntity,
 * works out the URL and loads it. The load listener sets pageLoaded, which together with the
 * presence of a UiInterface decides how back behaves. The lifecycle methods pause and resume
 * WebView timers, and onDestroy tears the view down and clears instance.
 */
package com.melvitix.iap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zyt.mobile.R;

import com.melvitix.framework.callback.JSCallback;
import com.melvitix.framework.core.CSIIWebView;
import com.melvitix.framework.entity.VxEntity;
import com.melvitix.framework.intf.OnLoadUrlFinishListener;
import com.melvitix.framework.intf.UIInterface;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.SoftKeyboardResizer;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class WebActivity extends IAPRootActivity implements UIInterface {

    private CSIIWebView webView;
    private FrameLayout webContainer;
    /**
     * False until the load listener reports success, and set back to false on failure.
     */
    private boolean pageLoaded = false;
    private ScreenStatusReceiver screenReceiver;
    /**
     * Set in initTitleBar. onDestroy clears it only while it still points at this activity, so a
     * newer WebActivity's reference is not wiped.
     */
    public static WebActivity instance = null;
    private ScreenListener screenListener;
    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initTitleBar() {
        instance = this;
        getTitleBar().showBackButton();
        getTitleBar().showLeftDrawable();
        getTitleBar().showBottomProgressBar();
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
        IntentFilter filter = new IntentFilter();//锁屏
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenStatusReceiver();
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(screenReceiver, filter);
        getTitleBar().setRightTitleText("完成");
        getTitleBar().showRightTitle();
        getTitleBar().setRightTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the page's "complete" plugin with an empty argument and ignores the
                // result.
                webView.callJsPlugin("complete", "", new JSCallback() {
                    @Override
                    public void callback(Object obj) {
                    }
                });
            }
        });
    }

    /**
     * 在虚拟导航栏的手机上，底部会被虚拟按键顶住，设置bottomMargin把它顶上去
     */
    private void applyBottomInset(View view) {
        // Reuses the existing MarginLayoutParams if there are any, otherwise wraps the params.
        // Only the bottom margin is set, to the navigation bar height, and the others become 0, so
        // a height of 48 gives margins (0,0,0,48).
        ViewGroup.LayoutParams lp0 = view.getLayoutParams();
        ViewGroup.MarginLayoutParams lp;
        if (lp0 instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) lp0;
        } else {
            lp = new ViewGroup.MarginLayoutParams(lp0);
        }
        lp.setMargins(0, 0, 0, DeviceUtils.getNavigationBarHeight(this));
        view.setLayoutParams(lp);
    }
    /**
     * Picks one of three paths. If the page loaded and a UiInterface is set (only in the AppUrl
     * case), the page is asked through "VXBack". If it loaded without one, WebView history is
     * used. If it never loaded, the activity closes at once.
     */
    public void handleBackPress() {
        if (pageLoaded) {
            if (webView.getUiInterface() != null) {
                webView.callJsPlugin("VXBack", "", new JSCallback() {
                    @Override
                    public void callback(Object obj) {
                        Logger.d("VXBack====" + obj.toString());
                        // Only the exact reply "true" closes the activity. Any other reply leaves
                        // it open for the page to handle.
                        if ("true".equals(obj.toString())) {
                            hideMaskDialog();
                            ActivityUtils.finishActivity(WebActivity.this);
                        }
                    }
                });
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ActivityUtils.finishActivity(WebActivity.this);
                }
            }

        } else {
            hideMaskDialog();
            ActivityUtils.finishActivity(WebActivity.this);
        }
    }


    @Override
    protected void initData() {
        SoftKeyboardResizer.attach(this);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        applyBottomInset(webContainer);
        webView = new CSIIWebView(this);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        VxEntity vxEntity = new VxEntity();
        webView.setVxEntity(vxEntity);
        // Must run after the VxEntity is attached, because it writes into webView.getVxEntity().
        syncParams();
        JSONObject object = JsonUtils.parseJson(getIntent().getStringExtra("RouterData"));
        String url = JsonUtils.getString(object, "Url");
        // Drops everything from the first '#', so "page#allauth" becomes "page".
        if (url.contains("#allauth")) {
            url = url.substring(0, url.indexOf("#"));
        }
        webView.setDefaultProgressBar(getTitleBar().getBottomProgressBar());
        webContainer.addView(webView);
        // When AppUrl is present, the page gets this activity as its UiInterface and native
        // caching is turned on. The last path segment of AppUrl becomes the fragment, so AppUrl
        // "a/b/home" turns "page" into "page#home".
        if (object.has("AppUrl")) {
            webView.setUiInterface(this);
            webView.setNativeCacheSwitch(true);
            String sourceUrl = JsonUtils.getString(object, "AppUrl");
            // If there is no '/', lastIndexOf returns -1 and the whole AppUrl is used as the key.
            String key = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1);
            url += ("#" + key);
        } else {
            webView.setNativeCacheSwitch(false);
            // Only pages without AppUrl take their title from the JSON. An empty title leaves the
            // current one in place.
            if (!TextUtils.isEmpty(object.optString("Title"))) {
                SetTitle(object.optString("Title"));
            }
        }
        webView.loadUrl(url, new OnLoadUrlFinishListener() {
            @Override
            public void onSuccess() {
                pageLoaded = true;
            }

            @Override
            public void onFailure() {
                pageLoaded = false;
            }
        });
    }

    /**
     * 多进程数据同步
     */
    private void syncParams() {
        com.melvitix.framework.util.Logger.print(this, "====== syncMutileProcessData======");
        // The value is copied into the VxEntity, and an empty string is stored when the extra is
        // missing.
        String Params = getIntent().getStringExtra("Params");
        if (!TextUtils.isEmpty(Params)) {
            com.melvitix.framework.util.Logger.print(this, "====== Params=====" + Params.toString());
            webView.getVxEntity().setParams(Params);
        } else {
            webView.getVxEntity().setParams("");
        }
    }

    @Override
    protected void onDestroy() {
        // JavaScript is turned off and history cleared, and the view is detached from its parent
        // before destroy is called.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(screenReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // WebView.pauseTimers acts on all WebViews in the process, not only this one, and onResume
        // resumes them.
        if (webView != null) {
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void ShowBackButton() {
        getTitleBar().showBackButton();
    }

    @Override
    public void SetTitle(String title) {
        // An empty title is ignored so the current text stays.
        if (!TextUtils.isEmpty(title)) {
            getTitleBar().getCenterTitleTextView().setText(title);
        }
    }

    @Override
    public void HideBackButton() {
        getTitleBar().hideBackButton();
    }

    /**
     * 屏幕亮灭
     */
    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards screen on and screen off to screenListener. Other actions are ignored.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // 亮屏
                screenListener.onScreenOn();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 息屏
                screenListener.onScreenOff();
            }
        }
    }

    public interface ScreenListener {
        public abstract void onScreenOn();
        public abstract void onScreenOff();
    }
}
