package com.melvitix.iap.core;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * One rule in RouteDispatcher. RouteDispatcher calls handle only after accepts returned true for the same map.
 */
public abstract interface Route {
    public abstract void handle(Context context, JSONObject uriMap, Bundle bundle);

    public abstract boolean accepts(JSONObject jsonObject);
}
