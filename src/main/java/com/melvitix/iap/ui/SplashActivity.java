/*
 * Runs the startup sequence and then opens HomeActivity with the navigation data fetched from the
 * server. initData sets up the skip countdown, posts a notification when a non-default server
 * address is stored, starts cache cleanup, asks for permissions and sends a startup record. After
 * permissions, the chain is fixed: an update check, then one location fix, then the navigation
 * request. Only a navigation result that has tabs starts the countdown, and the countdown's finish
 * carries that result to the home screen. The serverUrl and navigator fields link the early steps
 * to the later ones.
 */
package com.melvitix.iap.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import cn.zyt.mobile.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.core.AppUpdater;
import com.melvitix.iap.core.CacheChecker;
import com.melvitix.iap.core.NewsParser;
import com.melvitix.iap.core.bean.Navigator;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CityHolder;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.TaskExecutor;
import com.melvitix.iap.view.CountDownView;
import com.melvitix.iap.view.ToastUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.orhanobut.logger.Logger;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends IAPRootActivity implements MultiplePermissionsListener {
    /**
     * 定位
     */
    private AMapLocationClient locationClient;
    /**
     * Holds the stored "IAPUrl" value, with empty meaning the default endpoint.
     * showServerNotification sets it, and requestNavConfig reads it later in the chain, so the
     * notification step must run first.
     */
    private String serverUrl;
    /**
     * Written in requestNavConfig's success callback and read when the countdown finishes. The
     * countdown starts only after a non-null navigator with tabs, so the home screen receives that
     * value.
     */
    private Navigator navigator;
    private boolean isStarted = false;
    private CountDownView countDownView;

    /**
     * Puts the navigator in an inner Bundle under "Nav", which is then stored under the "bundle"
     * extra, so HomeActivity must read it through both levels. Finishing the splash here removes
     * it from the back stack.
     */
    private void jumpToHome(Navigator navigator) {
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Nav", navigator);
        intent.putExtra("bundle", bundle);
        ActivityUtils.startActivity(this, intent);
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().hideTitleBar();
    }

    @Override
    protected void initData() {
        initSkipButton();
        //配置通知
        showServerNotification();
        //预加载
        preloadData();
        //动态权限申请
        requestPermissions();
        //发送APP启动记录
        sendStartupRecord();
    }

    /**
     * 如果是测试环境通知服务器
     */
    private void showServerNotification() {
        serverUrl = GestureSettingHelper.getString(this, "IAPUrl", "");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //如果启动地址不为空并且不为默认显示通知
        if (!TextUtils.isEmpty(serverUrl) && !"http://203.0.113.10:1080/clients/nav".equals(serverUrl)) {
            // A malformed stored address makes the URI constructor throw. The catch below only
            // logs it, so startup continues without a notification.
            try {
                URI uri = new URI(serverUrl);
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.remoteview_notify);
                contentView.setTextViewText(R.id.tv_title, new StringBuffer()
                        .append("当前为测试服务器:").append(uri.getHost()).toString());
                contentView.setTextViewText(R.id.tv_content, new StringBuffer()
                        .append("触摸可切换至默认服务器:").append(new URI("http://203.0.113.10:1080/clients/nav").getHost()).toString());
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContent(contentView);
                builder.setTicker("当前环境为测试服务器");
                builder.setDefaults(3);
                builder.setAutoCancel(true);
                //点击通知时发送广播至NotifyReceiver
                PendingIntent title = PendingIntent.getBroadcast(this, 0,
                        new Intent(this, NotifyReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // A tap broadcasts to NotifyReceiver. Request code 0 with FLAG_UPDATE_CURRENT
                // means every launch reuses the same PendingIntent.
                builder.setContentIntent(title);
                // Posting with the package name as tag and the fixed id replaces the earlier
                // notification on each launch instead of adding another.
                Notification notification = builder.build();
                //通知的唯一标识
                notificationManager.notify(getPackageName(), 629145, notification);
            } catch (Exception e) {
                Logger.e("创建通知异常", e);
            }
        }
    }

    /**
     * 检测APP是否需要更新
     */
    private void initCore() {
        // Only a successful update check moves on to location. On an error there is no way into
        // the app: the single button of the dialog ends the process.
        AppUpdater.getInstance(this).checkUpdate(new AppUpdater.UpdateListener() {
            @Override
            public void onSuccess2() {
                startLocation();
            }

            @Override
            public void onError2(String message) {
                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(SplashActivity.this, message);
                ((com.flyco.dialog.c.a_2) dialog.b(1)).a(new String[]{"确定"});
                dialog.a(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 定位
     */
    private void startLocation() {
        // Kept in a field so that onDestroy can stop and release it.
        locationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // requestNavConfig runs whether or not the location succeeded. A null or failed
                // fix only leaves CityHolder.cityName as it was.
                if (aMapLocation != null) {
                    //返回0表示定位成功
                    if (aMapLocation.getErrorCode() == 0) {
                        //使用得到的城市信息，进行后续操作
                        String city = aMapLocation.getCity();
                        //拼接区县信息
                        city = com.zaaach.citypicker.d.b.a(city, aMapLocation.getDistrict());
                        Logger.d("定位至" + city);
                        CityHolder.cityName = city;
                    }
                }
                requestNavConfig();
            }
        });
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 数据预加载
     */
    private void preloadData() {
        // Runs apart from the permission, update and location chain, and nothing waits for the
        // cleanup to finish.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CacheChecker checker = new CacheChecker();
                checker.clearExpiredCache(SplashActivity.this);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The null check covers the case where startLocation never ran, for example after an
        // update error or an early exit.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时结束进程
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the splash screen ends the whole process instead of only finishing this
            // activity.
            Process.killProcess(Process.myPid());
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化当前界面倒计时按钮
     */
    private void initSkipButton() {
        // The view stays idle until requestNavConfig starts it. Its finish reads the navigator
        // field at that moment.
        countDownView = (CountDownView) findViewById(R.id.tv_skip);
        countDownView.setOnFinishListener(new CountDownView.OnFinishListener() {
            @Override
            public void onFinish() {
                jumpToHome(navigator);
            }
        });
    }

    /**
     * 获取导航配置信息
     */
    private void requestNavConfig() {
        String contentUrl = serverUrl;
        // An empty stored address falls back to the same default endpoint that
        // showServerNotification compares against.
        if (TextUtils.isEmpty(serverUrl)) {
            contentUrl = "http://203.0.113.10:1080/clients/nav";
        }
        Logger.d("客户端启动APPStartUrl" + ":" + contentUrl);
        Map<String, String> params = new HashMap<>();
        // The request is sent with an empty parameter map.
        HttpClient.getInstance(this).request(contentUrl, this, params, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object info) {
                Logger.json(info.toString());
                navigator = NewsParser.parseNavigator(info.toString());
                // When the result is null or has no tabs, the countdown never starts and the user
                // stays on the splash screen until Back ends the process.
                if (navigator != null && navigator.hasTabs()) {
                    countDownView.setVisibility(View.VISIBLE);
                    countDownView.startCountDown(1000L);
                } else {
                    Logger.d("公众号好像还没有配置导航数据噢");
                    ToastUtils.showLongToast(SplashActivity.this, "公众号好像还没有配置导航数据噢");
                }
            }

            @Override
            public void onError(Object error) {
                // There is no retry, so a network error also leaves the user on the splash screen.
                ToastUtils.showLongToast(SplashActivity.this, "网络好像出问题了");
                if (error != null) {
                    Logger.json(error.toString());
                }
            }
        });
    }

    /**
     * 动态权限申请
     */
    private void requestPermissions() {
        // Runtime permissions exist only from Android M onward. This activity is the listener, so
        // the chain continues in onPermissionsChecked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.USE_FINGERPRINT,
                            Manifest.permission.READ_PHONE_STATE)
                    .withListener(this)
                    .check();
        } else {
            //M以下直接init
            initCore();
        }
    }

    /**
     * API: 1028
     * 发送启动APP记录
     */
    private void sendStartupRecord() {
        Map<String, String> params = new HashMap<>();
        // Sends API "1028" with a fixed Token value. The callback is empty, so the response is
        // ignored and nothing in the startup chain depends on it.
        params.put("Token", "521");
        ApiRequest.postRequest(this, "1028", 0, params, null, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {

            }
        }, null);
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // The report is not read, so the update check runs whether the permissions were granted or
        // denied.
        initCore();
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
        final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(this, "存储,指纹识别,设备识别码权限被禁止,我们需要这个权限,请允许它");
        ((com.flyco.dialog.c.a_2) dialog.b(2).a("取消", "确定")).d(14.0F);
        // The first listener cancels the pending permission request and the second continues it.
        // Both close the dialog first.
        dialog.a(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.cancelPermissionRequest();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.continuePermissionRequest();
                    }
                });
        dialog.show();
    }
}
