/*
 * Decides how to open an item that carries both an AppUrl and a Url field. accepts only checks
 * that the two keys exist. handle runs a fixed chain of checks on Url: empty fields, then
 * "#allauth" against login state, then "#AcLostReport" against the user status, then "#auth"
 * against the user type. Each check can end the flow with a log entry, the login screen or an
 * alert. Only when every check passes does a CacheChecker run on the item, and the "AppUrl" route
 * opens once it completes. context must be an Activity, because it is cast for every screen start.
 */
package com.melvitix.iap.fallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.core.CacheChecker;
import com.melvitix.iap.core.Route;
import com.melvitix.iap.core.Router;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.auth.AuthPrimaryLevelActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.UserManager;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class AppUrlHandler implements Route {

    @Override
    public void handle(final Context context, JSONObject json, final Bundle extras) {
        // optString returns an empty string for an absent key, so a missing field and an empty
        // value both reach the isEmpty checks below and are only logged.
        String appUrl = json.optString("AppUrl");
        String url = json.optString("Url");

        if (TextUtils.isEmpty(appUrl)) {
            Logger.d("错误，AppUrl字段为空或者值为空");
        } else if (TextUtils.isEmpty(url)) {
            Logger.d("错误，Url字段为空或者值为空");
        }
        else if (url.contains("#allauth") && !(AppConfig.loggedIn || UserManager.getInstance().getUser() != null)) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
        else {
            if (url.contains("#allauth")) {
                try {
                    url.replace("#allauth", "");
                }
                catch (Exception e) {
                    Logger.d("错误，Url字段处理#allauth异常");
                }
            }
            // A logged-in user whose status is anything but "0" gets the account-status alert,
            // which is given that status, instead of the page. When not logged in, the condition
            // short-circuits and the flow continues.
            if (url.contains("#AcLostReport") && (AppConfig.loggedIn && !"0".equals(UserManager.getInstance().getUser().getUserStatus()))) {
                CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getUserStatus());
            }
            else {
                if (url.contains("#AcLostReport")) {
                    try {
                        url.replace("#AcLostReport", "");
                    }
                    catch (Exception e) {
                        Logger.d("错误，Url字段处理#AcLostReport异常");
                    }
                }
                // For "#auth", a logged-in user whose type is "0" gets the verification prompt
                // rather than the page.
                if (url.contains("#auth") && (AppConfig.loggedIn && "0".equals(UserManager.getInstance().getUser().getUserType())))
                    showAuthAlert(context);
                else {
                    if (url.contains("#auth")) {
                        try {
                            url.replace("#auth", "");
                        }
                        catch (Exception e) {
                            Logger.d("错误，Url字段处理#auth异常");
                        }
                    }
                    // The page opens from onComplete, so it opens only after check() finishes with
                    // the whole JSON item. A failure is logged and nothing opens.
                    new CacheChecker(context, json, new CacheChecker.CacheCallback() {
                        @Override
                        public void onComplete() {
                            Router.sharedRouter().open("AppUrl", extras);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Logger.e(e, "错误，下载轻应用包出现错误");
                        }
                    }).check();
                }
            }
        }
    }

    @Override
    public boolean accepts(JSONObject json) {
        // Only key presence is checked; empty values are still accepted here and then only logged
        // by handle.
        return json.has("AppUrl") && json.has("Url");
    }

    /**
     * The click listener acts only on position 0, starting AuthPrimaryLevelActivity; any other
     * position does nothing.
     */
    private void showAuthAlert(final Context context) {
        new AlertView.Builder()
                .b("为了更便捷的使用我们为您提供的服务，请先完成账户实名认证")
                .c("稍后认证")
                .a(new String[]{"立即认证"})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(context, AuthPrimaryLevelActivity.class);
                                ActivityUtils.startActivity((Activity) context, intent);
                                break;
                        }
                    }
                })
                .setStyle(AlertView.Style.Alert)
                .setContext(context)
                .build()
                .show();
    }
}
