/*
 * Keeps one shared registry from route names to Activity classes and starts screens through a
 * stored Context. setContext must be called before open or openExternal, because both start
 * activities through that context.
 */
package com.melvitix.iap.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由界面表：路由名称对应打开的Activity，RouterControl 注册，各路由处理器按名称打开
 */
public class Router {

    /**
     * Created lazily by sharedRouter.
     */
    private static Router sharedRouter = null;

    private Context context;

    private final Map<String, Class<? extends Activity>> routes = new HashMap<>();

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized Router sharedRouter() {
        if (sharedRouter == null) {
            sharedRouter = new Router();
        }
        return sharedRouter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A later map call with the same name replaces the earlier class.
     */
    public void map(String name, Class<? extends Activity> activityClass) {
        routes.put(name, activityClass);
    }

    /**
     * 打开路由名称对应的界面，extras 原样放入 Intent；未注册的名称只记录日志
     */
    public void open(String name, Bundle extras) {
        Class<? extends Activity> activityClass = routes.get(name);
        if (activityClass == null) {
            Logger.d("未注册的路由:" + name);
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * 用外部程序打开链接
     */
    public void openExternal(String url, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    private void startActivity(Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case; an Activity context launches into its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
