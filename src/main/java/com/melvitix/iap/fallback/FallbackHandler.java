/*
 * Catch-all route that opens nothing: accepts is true for every item, and handle only writes a log
 * line. In a list that picks the first accepting route, it must come last, or it hides every route
 * after it.
 */
package com.melvitix.iap.fallback;

import android.content.Context;
import android.os.Bundle;

import com.melvitix.iap.core.Route;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

/**
 * 默认路由实现，实体类里没有路由数据报文所需字段Url/FeedUrl/ExtUrl/AppUrl,故不执行任何打开动作
 */
public class FallbackHandler implements Route {

    @Override
    public boolean accepts(JSONObject json) {
        return true;
    }

    @Override
    public void handle(Context context, JSONObject json, Bundle extras) {
        Logger.d("未配置路由,实体类里没有路由数据报文所需字段Url/FeedUrl/ExtUrl/AppUrl,故不执行任何打开动作");
    }
}
