/*
 * WebView subclass that configures its settings on construction and owns a WVJBWebViewClient as
 * the bridge between native code and page JavaScript. Each constructor casts its context to an
 * Activity and calls init, which sets the hardware-accelerated window flag and then setWebView:
 * setup applies the settings, a horizontal progress bar is built, and the bridge client and a
 * chrome client are installed. callJs and callJsPlugin forward to the bridge client, wrapping any
 * JSCallback in a WVJBResponseCallback. The view also holds host-set values (cookie, error URL,
 * certificate entity, UI interface) for other code to read.
 */
package com.melvitix.framework.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.melvitix.framework.callback.JSCallback;
import com.melvitix.framework.callback.WVJBResponseCallback;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.VxEntity;
import com.melvitix.framework.intf.OnLoadUrlFinishListener;
import com.melvitix.framework.intf.UIInterface;
import com.melvitix.framework.web.core.WVJBWebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("MissingSuperCall")
public class CSIIWebView extends WebView {

    /**
     * CI动作类型
     */
    public static final String ActionData = "Data";// 数据
    public static final String ActionTitle = "Title";
    public static final String ActionId = "Id";
    public static final String ActionUrl = "Url";
    ////////////////////////////////////////////////////////////////////////
    private static final String TAG = "CIWebView";
    /**
     * Created in setWebView during construction; the callJs and callJsPlugin calls, loadUrl's
     * listener and the native cache switch all go through it.
     */
    private WVJBWebViewClient webViewClient;
    // 窗口activity
    private Activity act;
    // 是否隐藏
    private boolean is_gone = false;
    private UIInterface uiInterface;// 交互接口
    /**
     * Field initializers run before the constructor body, so init sees true and always sets the
     * window flag.
     */
    private boolean isHardwareAcceleration = true;// 是否启用硬加速
    //// 调用方需配置的vx证书、cookie
    private VxEntity vxEntity;
    private String cookie = "";

    private String errorUrl = "";

    /**
     * 默认进度条
     */
    private ProgressBar progressbar;

    private boolean progressViewStatus = false;


    /**
     * The API 16 call lives in its own nested class and is reached only after the SDK check in
     * setup; the annotation silences the lint warning for it.
     */
    @SuppressLint("NewApi")
    private static class Level16Apis {
        static void disableUniversalAccess(WebSettings settings) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * The context must be an Activity; the cast otherwise throws ClassCastException.
     */
    public CSIIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public CSIIWebView(Activity context) {
        super(context);
        init(context);
    }

    public CSIIWebView(Context context) {
        super(context);
        init((Activity) context);
    }

    /**
     * Only logs; it neither throws nor returns a result.
     */
    private void checkNull(Object obj) {
        if (obj == null) {
            Log.e(TAG, obj + "is null!");
        }
    }

    public void callJs(final String data) {
        checkNull(webViewClient);
        webViewClient.send(data);
    }

    public void callJs(final String data, final JSCallback jsCallback) {
        checkNull(webViewClient);
        // The wrapper lets jsCallback be null, in which case the response is dropped.
        webViewClient.send(data, new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                if (jsCallback != null) {
                    jsCallback.callback(data);
                }
            }
        });
    }

    /**
     * 调用js插件
     *
     * @param data
     */
    public void callJsPlugin(final String data) {
        checkNull(webViewClient);
        webViewClient.callHandler(data);
    }

    public void callJsPlugin(final String handlerName, final String data) {
        checkNull(webViewClient);
        webViewClient.callHandler(handlerName, data);
    }

    public void callJsPlugin(final String handlerName, final String data, final JSCallback jsCallback) {
        checkNull(webViewClient);
        webViewClient.callHandler(handlerName, data, new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                if (jsCallback != null) {
                    jsCallback.callback(data);
                }
            }
        });
    }

    public Activity getActivity() {
        return act;
    }

    public String getCookie() {
        return cookie;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public UIInterface getUiInterface() {
        return uiInterface;
    }

    /**
     * 获取证书实体
     *
     * @return
     */
    public VxEntity getVxEntity() {
        return vxEntity;
    }

    /**
     * 加载页面
     *
     * @param url
     * @param onLoadUrlFinishListener 页面加载完毕监听事件
     */
    public void loadUrl(String url, OnLoadUrlFinishListener onLoadUrlFinishListener) {
        // WebView.loadUrl returns before the page finishes, so the listener is set in time for the
        // client's finish handling.
        this.loadUrl(url);
        webViewClient.setLoadUrlFinishListener(onLoadUrlFinishListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The activity and UI interface are dropped and the view destroyed only when is_gone is
        // true; exceptions from destroy are swallowed.
        if (is_gone) {
            try {
                act = null;
                uiInterface = null;
                destroy();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        return super.onKeyDown(keyCode, ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 设置WebView的背景颜色透明
     */
    public void setBgTransparent() {
        setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * 设置调用方指定的cookie
     *
     * @param cookie
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setDefaultProgressBar(ProgressBar progressbar2) {
        this.progressbar = progressbar2;

    }

    /**
     * 指定错误的url
     *
     * @param url
     */
    public void setErrorUrl(String url) {
        this.errorUrl = url;
    }

    /**
     * 启用硬加速开关
     */
    public void setHardwareAcceleration() {
        // Takes effect only while act is set; act is cleared after a detach with is_gone true.
        isHardwareAcceleration = true;
        if (act != null) {
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        }
    }

    /**
     * 设置是否开启调试日志，true-开启，false关闭
     *
     * @param isLog
     */
    public void setIsLog(boolean isLog) {
        // Logger.enabled is static, so this switches logging for all Logger users, not just this
        // view.
        Logger.enabled = isLog;
    }

    /**
     * 是否启用NativeCache机制
     *
     * @param nativecache
     */
    public void setNativeCacheSwitch(boolean nativecache) {
        webViewClient.setAllowNativeCache(nativecache);
    }

    /**
     * 用户交互
     *
     * @param uiInterface
     */
    public void setUiInterface(UIInterface uiInterface) {
        this.uiInterface = uiInterface;
    }

    /**
     * 指定证书实体
     *
     * @param vxEntity
     */
    public void setVxEntity(VxEntity vxEntity) {
        this.vxEntity = vxEntity;
    }

    /**
     * 显示默认进度条
     */
    public void showProgessView() {
        progressViewStatus = true;
        // The bar built in setWebView shows only after it is added here; onProgressChanged updates
        // it either way.
        addView(progressbar);
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            boolean bHandled = false;
            // When the page reports the bridge object undefined, the view goes back one page if
            // history allows; with no history the message falls through to the default handler.
            if (consoleMessage.message().contains("Uncaught ReferenceError: WebViewJavascriptBridge is not defined")) {
                // 桥未定义时，若可以回退则回退页面
                if (CSIIWebView.this.canGoBack()) {
                    CSIIWebView.this.goBack();
                    bHandled = true;
                }

            }

            // Returning true marks the message as handled.
            boolean ret = bHandled;
            if (!bHandled) {
                ret = super.onConsoleMessage(consoleMessage);
            }
            return ret;
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // 数据库超过限额时，将限额设为预估大小的两倍
            quotaUpdater.updateQuota(estimatedSize * 2);
            super.onExceededDatabaseQuota(url, databaseIdentifier, estimatedSize * 2, estimatedSize, totalQuota, quotaUpdater);
        }

        /**
         * 获取进度条信息
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; below it the bar is reshown if hidden and set, so 40 shows
            // it at 40 percent.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE) {
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 获取标题信息
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title reaches the UI interface only when it is non-empty and an interface is
            // set.
            if (!TextUtils.isEmpty(title) && CSIIWebView.this.uiInterface != null) {
                CSIIWebView.this.uiInterface.SetTitle(title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    ///////////////////////////////////////////////////////// 以下是内部方法
    /**
     * dp转换为px
     */
    private int dip2px(Activity act, float dpValue) {
        final float scale = act.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: density 1.5 and 5 dp gives 7.5 + 0.5 = 8
        // px, density 2.0 gives 10.5, truncated to 10 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Activity context) {
        // act must be set before setWebView, since setup and the progress bar both use it.
        this.act = context;
        // 硬加速设置
        if (isHardwareAcceleration) {
            this.act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setWebView();
    }

    /**
     * 设置WebView
     */
    private void setWebView() {
        // webView参数设置
        setup();
        // WebView默认进度条
        progressbar = new ProgressBar(act, null, android.R.attr.progressBarStyleHorizontal);
        // The bar fills the width, is 5 dp tall and sits at x 0, y 0 in the view's absolute
        // layout.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, dip2px(act, 5), 0, 0));
        progressbar.setBackgroundColor(Color.parseColor("#ff0000"));
        // 设定webViewClient
        webViewClient = new WVJBWebViewClient(this);
        setWebViewClient(webViewClient);
        setWebChromeClient(new MyWebChromeClient());

    }

    /**
     * 初始化webview
     */
    private void setup() {
        // webview setup
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        // webview config
        requestFocusFromTouch();
        WebSettings settings = getSettings();

        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true);// 设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        // 页面布局方式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(false);// 不可缩放
        try {
            // On SDKs where setNavDump no longer exists getMethod throws NoSuchMethodException,
            // which is only logged; the method is invoked only below Honeycomb.
            Method method = WebSettings.class.getMethod("setNavDump", boolean.class); //$NON-NLS-1$
            // Below honeycomb we set navdump using reflection
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                method.invoke(settings, true);
            }
        } catch (NoSuchMethodException exception) {
            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException exception) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException exception) {
            Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException exception) {
            Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }

        // 关闭表单数据和密码保存
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // Jelly Bean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Turns off universal access from file URLs on API 16 and later, where that setter
            // exists.
            Level16Apis.disableUniversalAccess(settings);
        }
        // Enable database
        String databasePath = act.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // The database path is set only below Honeycomb, while the geolocation path below uses it
        // on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(databasePath);
        }

        settings.setGeolocationDatabasePath(databasePath);
        // Enable DOM storage
        settings.setDomStorageEnabled(true);
        // Enable built-in geolocation
        settings.setGeolocationEnabled(true);
        // 应用缓存设置
        settings.setAppCacheMaxSize(1024 * 1024 * 5);
        settings.setAppCachePath(act.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(false);


        // 阻止加载网络图片
        settings.setBlockNetworkImage(true);
    }

}
