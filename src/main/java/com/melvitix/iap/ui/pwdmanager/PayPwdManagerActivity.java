/*
 * Lists three payment-password actions: reset, update and setting. Each hands off to
 * CPJump.askWebAppInfo with its own key. The setting row is visible only while the current user's
 * pay PIN flag is "0". initData applies this rule once, and a local broadcast receiver reapplies
 * it whenever the package-prefixed refresh.second action arrives. The receiver is registered in
 * initData and unregistered in onDestroy.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

import com.melvitix.framework.plugins.CPJump;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.TitleBarView;

public class PayPwdManagerActivity extends IAPRootActivity implements View.OnClickListener {

    private LinearLayout resetLayout;
    private LinearLayout updateLayout;
    private LinearLayout settingLayout;

    /**
     * Created and registered in registerRefreshReceiver; onDestroy unregisters it through the same
     * LocalBroadcastManager.
     */
    private BroadcastReceiver refreshReceiver;

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action is the package name plus a fixed suffix, so it matches only
                // broadcasts built the same way; the filter below uses the identical string.
                String act = PayPwdManagerActivity.this.getPackageName() + ":android.intent.action.refresh.second";
                if (act.equals(action)) {
                    // Rereads the flag from UserManager on each broadcast rather than from the
                    // intent. The user data must therefore be updated before the broadcast is sent
                    // for the row to change.
                    if ("0".equals(UserManager.getInstance().getUser().getPayPinFlag())) {
                        settingLayout.setVisibility(View.VISIBLE);
                    } else {
                        settingLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PayPwdManagerActivity.this.getPackageName() + ":android.intent.action.refresh.second");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_paypwd_manager;
    }

    @Override
    protected void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        titleBar.setCenterTitleText("支付密码管理");
        titleBar.showLeftDrawable();
        titleBar.hideRightDrawable();
        titleBar.setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(PayPwdManagerActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        resetLayout = (LinearLayout) findViewById(R.id.ll_paypwdreset);
        updateLayout = (LinearLayout) findViewById(R.id.ll_paypwdupdate);
        settingLayout = (LinearLayout) findViewById(R.id.ll_paypwdsetting);
        resetLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        // 注册刷新的通告message
        registerRefreshReceiver();
        // Same visibility rule as the receiver: "0" shows the setting row, and any other value,
        // including null, hides it.
        if ("0".equals(UserManager.getInstance().getUser().getPayPinFlag())) {
            settingLayout.setVisibility(View.VISIBLE);
        } else {
            settingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id wired in initData maps to one web-app key; other ids are ignored.
        switch (v.getId()) {
            case R.id.ll_paypwdreset:
                CPJump.askWebAppInfo(PayPwdManagerActivity.this, "PayPwdReset");
                break;
            case R.id.ll_paypwdupdate:
                CPJump.askWebAppInfo(PayPwdManagerActivity.this, "PayPwdUpdate");
                break;
            case R.id.ll_paypwdsetting:
                CPJump.askWebAppInfo(PayPwdManagerActivity.this, "PayPwdSetting");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
}
