/*
 * Runs a named method on a class found by reflection as a generic plugin. exec wraps the options
 * and response callback in a PluginEntity and passes it to invoke, which attaches the web view and
 * an activity and lets PluginChecker reject the entity when both are null. It then builds a fresh
 * instance of serviceName and calls its action(PluginEntity) method. Any exception from lookup,
 * creation or the call is logged and not rethrown.
 */
package com.melvitix.framework.core;

import android.app.Activity;

import com.melvitix.framework.callback.WVJBResponseCallback;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.plugin.Plugin;
import com.melvitix.framework.plugin.PluginChecker;

import java.lang.reflect.Method;

public class CSIIPlugin implements Plugin {
    private CSIIWebView webView = null;
    private Activity activity = null;
    private static final String TAG = "CSIIPlugin";

    private void invoke(String serviceName, String action, PluginEntity entity) {
        Logger.debug(TAG, "invoke----" + serviceName + "--" + action + "--" + entity);
        entity.setWebView(this.webView);
        // With a web view set, its activity wins; the one from initialize(Activity) is used only
        // when no web view was initialized.
        if (webView == null){
            entity.setActivity(this.activity);
        }else {
            entity.setActivity(webView.getActivity());
        }

        if (PluginChecker.isEntityInvalid(TAG,entity)){
            return;
        }

        try {
            // A new instance comes from the no-arg constructor on every call, so nothing persists
            // between calls. getDeclaredMethod finds only methods declared on that class itself,
            // of any visibility, and setAccessible lets private ones be called.
            Object start = Class.forName(serviceName).newInstance();
            Method startMethod = start.getClass().getDeclaredMethod(action, PluginEntity.class);
            startMethod.setAccessible(true);
            startMethod.invoke(start, entity);
        } catch (Exception ex) {
            if (ex.getMessage() == null) {
                Logger.error(TAG, "invoke---" + ex.getLocalizedMessage());
            } else {
                Logger.error(TAG, "invoke---" + ex.getMessage());
            }
            ex.printStackTrace();
        }
    }

    @Override
    public void exec(String serviceName, String action, Object options, WVJBResponseCallback callback) {
        if (options != null){
            Logger.debug(TAG,"exec-------className:"+serviceName+",methodName:"+action+",params:"+options.toString()+",callback:"+callback);
        }else {
            Logger.debug(TAG,"exec-------className:"+serviceName+",methodName:"+action+",params:"+null+",callback:"+callback);
        }
        PluginEntity entity = new PluginEntity();
        entity.setParams(options);
        entity.setCallback(callback);
        invoke(serviceName, action, entity);
    }

    @Override
    public void initialize(CSIIWebView webView) {
        // Either initialize overload may be used; invoke prefers the web view when both are set.
        this.webView = webView;    }

    public void initialize(Activity activity){
        this.activity = activity;
    }
}
