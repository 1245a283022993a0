/*
 * Decides how to open an item with an ExtUrl field. An empty value is only logged. A value
 * containing "#allauth" while AppConfig.loggedIn is false opens LoginActivity, which requires
 * context to be an Activity. Any other value goes to the router's openExternal, unlike
 * AppUrlHandler, which also accepts a non-null UserManager user as logged in.
 */
package com.melvitix.iap.fallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvitix.iap.core.Route;
import com.melvitix.iap.core.Router;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.AppConfig;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

public class ExtUrlHandler implements Route {
    @Override
    public void handle(Context context, JSONObject json, Bundle extras) {
        String extUrl = json.optString("ExtUrl");
        if (TextUtils.isEmpty(extUrl)) {
            Logger.d("错误，ExtUrl字段为空或者值为空");
        }
        else if (extUrl.contains("#allauth") && !AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
        else {
            // The raw ExtUrl string is passed unchanged, including any marker it contains.
            Router.sharedRouter().openExternal(extUrl, extras);
        }
    }

    @Override
    public boolean accepts(JSONObject json) {
        return json.has("ExtUrl");
    }
}
