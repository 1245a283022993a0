/*
 * Central routing singleton. The constructor maps route names to activities on the shared Router
 * and builds a RouteDispatcher holding five handlers, using the Context from the first getInstance
 * call. After that, later contexts are only passed through to dispatch. routeObject serialises a
 * bean with Gson, and routeJson takes JSON that is already built along with extra params. Both of
 * them wrap the data as a JSONObject plus a Bundle and pass it to the dispatcher. dispatchJson
 * only asks whether any handler matches. Exceptions inside toJson, routeJson and dispatchJson are
 * caught and logged, not thrown.
 */
package com.melvitix.iap.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvitix.iap.fallback.AppUrlHandler;
import com.melvitix.iap.fallback.ExtUrlHandler;
import com.melvitix.iap.fallback.FallbackHandler;
import com.melvitix.iap.fallback.FeedUrlHandler;
import com.melvitix.iap.fallback.UrlRouter;
import com.melvitix.iap.ui.InfoActivity;
import com.melvitix.iap.ui.PDFDecodeActivity;
import com.melvitix.iap.ui.SplashActivity;
import com.melvitix.iap.ui.WebActivity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Desc: 总的路由控制分发
 */
public final class RouterControl implements Serializable {

    /**
     * volatile makes the fully built instance visible to threads that read the outer check without
     * taking the lock.
     */
    private static volatile RouterControl instance = null;
    private RouteDispatcher routeDispatcher;

    /**
     * Both setup steps run here, once per process. Every later call uses the Router context and
     * the handlers set up with the first caller's Context.
     */
    private RouterControl(Context context) {
        registerRoutes(context);
        registerHandlers();
    }

    /**
     * 获取主要的路由控制类
     *
     * @return 返回RouterControl单例
     */
    public static RouterControl getInstance(Context context) {
        if (instance == null) {
            synchronized (RouterControl.class) {
                if (instance == null) {
                    instance = new RouterControl(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册常用的路由数据解析器
     */
    private void registerHandlers() {
        // The dispatcher is created here, so the constructor always finishes this before any
        // routeObject, routeJson or dispatchJson call can use routeDispatcher.
        routeDispatcher = new RouteDispatcher();

        // 注册自定义app端的路由处理器
        routeDispatcher.addRoute(new AppUrlHandler());

        // 注册自定义的外面的路由处理器
        routeDispatcher.addRoute(new ExtUrlHandler());

        // 注册处理Url的路由分发器
        routeDispatcher.addRoute(new UrlRouter());

        // 注册自定义的Feed路由处理器
        routeDispatcher.addRoute(new FeedUrlHandler());

        // 注册处理后备(未知) 路由的处理器
        routeDispatcher.addRoute(new FallbackHandler());
    }

    /**
     * Converts the bean to Gson's JSON text and parses that text into an org.json JSONObject,
     * because the dispatcher works on JSONObject. Pretty printing only changes the logged text. It
     * returns null for a null input or on any failure, and routeObject checks for that null.
     */
    private JSONObject toJson(Object obj) {
        try {
            if (obj == null) {
                com.orhanobut.logger.Logger.d("传递obj为空", new Object[0]);
            } else {
                String json = new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(obj);
                com.orhanobut.logger.Logger.d("RouterControl: Gson entity to json {\n" + json + "\n}", new Object[0]);
                return new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.orhanobut.logger.Logger.e(e, "错误，路由器解析出现错误");
        }
        return null;
    }

    /**
     * 注册路由界面
     *
     * @param context 上下文
     */
    private void registerRoutes(Context context) {
        Router.sharedRouter().setContext(context);
        // "Url" and "AppUrl" both open WebActivity.
        Router.sharedRouter().map("Url", WebActivity.class); // 系统默认的处理Url的地址
        Router.sharedRouter().map("AppUrl", WebActivity.class); // 系统默认的处理Url的地址
        Router.sharedRouter().map("FeedUrl", InfoActivity.class); // 系统默认的处理Feed的地址
        Router.sharedRouter().map("flash", SplashActivity.class); // 系统默认的处理闪屏页的地址
        Router.sharedRouter().map("pdf", PDFDecodeActivity.class); // 系统默认的处理PDF文档的路由地址
    }

    /**
     * 通过路由分发器，路由一个对象
     *
     * @param context 环境上下文
     * @param obj 路由对象
     */
    public void routeObject(Context context, Object obj) {
        if (obj == null) {
            com.orhanobut.logger.Logger.d("传递obj为空", new Object[0]);
        } else {
            JSONObject jsonObject = toJson(obj);
            if (jsonObject == null) {
                com.orhanobut.logger.Logger.d("obj convert to JSON's result is null", new Object[0]);
            } else {
                Bundle bundle = new Bundle();
                // The bundle carries the same JSON text under "RouterData", and the dispatcher
                // receives both the parsed object and this bundle.
                bundle.putString("RouterData", jsonObject.toString());
                routeDispatcher.dispatch(context, jsonObject, bundle);
            }
        }
    }

    /**
     * 路由Json
     *
     * @param context 上下文
     * @param json 对象转换为Json
     * @param routerParams 路由参数
     */
    public void routeJson(Context context, String json, String routerParams) {
        try {
            // The bundle is filled before the string is parsed. Malformed JSON therefore throws
            // JSONException at the JSONObject constructor, so nothing is dispatched and the catch
            // logs it. A null routerParams is stored as is.
            if (TextUtils.isEmpty(json)) {
                com.orhanobut.logger.Logger.d("传递json参数为空", new Object[0]);
            } else {
                com.orhanobut.logger.Logger.d("RouterControl: Gson entity to json {\n" + json + "\n}", new Object[0]);
                Bundle bundle = new Bundle();
                bundle.putString("RouterData", json);
                bundle.putString("Params", routerParams);
                JSONObject jsonObj = new JSONObject(json);
                routeDispatcher.dispatch(context, jsonObj, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.orhanobut.logger.Logger.e(e, "错误，路由器解析出现错误");
        }
    }

    /**
     * 检测分发Json
     *
     * @param json 对象转换为Json
     */
    public boolean dispatchJson(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                com.orhanobut.logger.Logger.d("传递json参数为空", new Object[0]);
            } else {
                // Checks for a matching handler without dispatching anything. Empty, malformed or
                // unmatched JSON all return false.
                JSONObject jsonObj = new JSONObject(json);
                return routeDispatcher.hasMatchingRoute(jsonObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.orhanobut.logger.Logger.e(e, "错误，路由器解析出现错误");
        }
        return false;
    }
}
