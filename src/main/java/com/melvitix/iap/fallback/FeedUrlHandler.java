/*
 * Decides how to open an item with a FeedUrl field, checking in this order: empty value,
 * "#allauth" while logged out, "#cardList" while logged in, and "lypwdmanager" for a logged-in
 * user whose status is not "0". "#cardList" first fetches the user's card list. An empty list
 * prompts the user to apply for a virtual card in CardXuniApplyActivity, and a non-empty list
 * opens the "FeedUrl" route. The other branches show the login screen or the account-status alert.
 * When no check matches, the "FeedUrl" route opens directly with the extras.
 */
package com.melvitix.iap.fallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.view.LoadingDialog;
import com.melvitix.iap.bean.Card;
import com.melvitix.iap.core.Route;
import com.melvitix.iap.core.Router;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.cardservice.CardXuniApplyActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedUrlHandler implements Route {

    /**
     * Written by showCardList and read back in its response callback. It is per instance, so an
     * overlapping second call replaces it before the first response arrives.
     */
    private String feedUrl = null;

    @Override
    public void handle(final Context context, JSONObject json, final Bundle extras) {
        final String url = json.optString("FeedUrl");
        if (TextUtils.isEmpty(url)) {
            Logger.d("错误，FeedUrl字段为空或者值为空");
        }
        else if (url.contains("#allauth") && !AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
        else if (url.contains("#cardList") && AppConfig.loggedIn) {
            showCardList(context, extras, url);
        }
        else if (url.contains("lypwdmanager") && (AppConfig.loggedIn && !"0".equals(UserManager.getInstance().getUser().getUserStatus())))
            CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getUserStatus());
        else {
            // Only the extras reach the router; the url string itself is not passed.
            Router.sharedRouter().open("FeedUrl", extras);
        }
    }

    @Override
    public boolean accepts(JSONObject json) {
        return json.has("FeedUrl");
    }

    private void showCardList(final Context context, final Bundle extras, String url) {
        feedUrl = url;

        // The request identifies the user by id, with Entrance sent as an empty string.
        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("UserId", UserManager.getInstance().getUser().getUserId());
        requestParams.put("Entrance", "");

        // The dialog is shown before the request and handed to postRequest with the callback;
        // 6000L is its first numeric argument.
        final LoadingDialog loadingDialog = LoadingDialog.create(context, 6000L, null);
        loadingDialog.show();
        ApiRequest.postRequest(context, "1012", 0, requestParams, new JsonCallback() {
            @Override
            public void execute(JSONObject json) {
                // The QuickList array is turned back into a string so that Gson can map it into a
                // List<Card> through the TypeToken.
                JSONArray jsonArray = JsonUtils.getJsonArray(json, "QuickList");
                String cardListJsonString = jsonArray.toString();
                List<Card> cardList = new Gson().fromJson(cardListJsonString, new TypeToken<List<Card>>() {
                }.getType());

                // A null list does nothing at all. An empty list shows the apply prompt. Any other
                // list leads to the routing below.
                if (cardList != null) {
                    if (cardList.size() == 0) {
                        new AlertView.Builder()
                                .b("为了更便捷的使用我们为您提供的服务，请先申领示例虚拟卡。")
                                .c("取消")
                                .a(new String[]{"申领云闪付卡"})
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object obj, int position) {
                                        // Only position 0 acts, starting CardXuniApplyActivity;
                                        // other positions just close the alert.
                                        switch (position) {
                                            case 0:
                                                Intent intent = new Intent(context, CardXuniApplyActivity.class);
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
                    else {
                        // feedUrl still holds the url that contained "#cardList" unless a later
                        // call replaced it. When the marker is present, the "FeedUrl" route opens
                        // with the original extras.
                        if (feedUrl.contains("#cardList")) {
                            try {
                                feedUrl.replace("#cardList", "");
                                Router.sharedRouter().open("FeedUrl", extras);
                            }
                            catch (Exception e) {
                                Logger.d("错误，Url字段处理#cardList异常");
                            }
                        }
                    }
                }
            }
        }, null, loadingDialog);
    }

}
