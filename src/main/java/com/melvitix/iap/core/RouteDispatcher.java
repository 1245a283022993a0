/*
 * Keeps Route rules in the order they were added and passes a JSON uri map to the first rule whose
 * accepts returns true. hasMatchingRoute asks the same question without handling the map, ignoring
 * FallbackHandler rules.
 */
package com.melvitix.iap.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;

import com.melvitix.iap.fallback.FallbackHandler;

import org.json.JSONObject;

/**
 * 路由表
 * <br/>
 * 路由表会根据注册的顺序依次向{@code Route}传递，直到找到了{@code Route.accepts()}方法返回为true的{@code Route}, 所以注册到路由表中的{@code Route},
 * 要尽量保证不同的Route的{@code accepts()}方法返回值为互斥的, 同时路由表较下的位置应该注册职责不明确或者具有一般性质的Route
 */
public class RouteDispatcher {

    protected SparseArrayCompat<Route> routes;

    public RouteDispatcher() {
        this.routes = new SparseArrayCompat<>();
    }

    /**
     * If no route accepts the map, the call does nothing.
     */
    public void dispatch(Context context, JSONObject uriMap, Bundle bundle) {
        int count = this.routes.size();

        for (int i = 0; i < count; ++i) {
            Route route = this.routes.valueAt(i);
            if (route.accepts(uriMap)) {
                route.handle(context, uriMap, bundle);
                return;
            }
        }

    }

    public void addRoute(Route route) {
        if (route == null) {
            com.orhanobut.logger.Logger.d("新加的路由规则不能为空", new Object[0]);
        } else {
            int count = this.routes.size();
            // Key size+1 gives the keys 1, 2, 3 for successive adds. SparseArrayCompat orders
            // values by key, so valueAt walks the routes in the order they were added.
            this.routes.put(count + 1, route);
        }
    }

    public boolean hasMatchingRoute(JSONObject uriMap) {
        int count = this.routes.size();

        for (int i = 0; i < count; ++i) {
            Route route = this.routes.valueAt(i);
            // Fallback rules are skipped so that a catch-all route does not count as a match.
            if (route instanceof FallbackHandler)
                continue;
            if (route.accepts(uriMap)) {
                return true;
            }
        }

        return false;
    }
}
