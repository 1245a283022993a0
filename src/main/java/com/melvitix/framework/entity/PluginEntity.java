/*
 * Bundles what one plugin call needs: its parameters plus the response callback, web view and
 * activity it runs against.
 */
package com.melvitix.framework.entity;

import android.app.Activity;

import com.melvitix.framework.callback.WVJBResponseCallback;
import com.melvitix.framework.core.CSIIWebView;

import java.io.Serializable;

/**
 * 插件调用实体：参数、回调、所在的WebView与Activity（只在本进程内传递）
 */
public class PluginEntity implements Serializable {
	private Object params;
	/**
	 * The callback, web view and activity are transient, so Java serialization keeps only params
	 * and the other three come back null after deserialization.
	 */
	private transient WVJBResponseCallback callback;
	private transient CSIIWebView webView;
	private transient Activity activity;

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public WVJBResponseCallback getCallback() {
		return callback;
	}

	public void setCallback(WVJBResponseCallback callback) {
		this.callback = callback;
	}

	public CSIIWebView getWebView() {
		return webView;
	}

	public void setWebView(CSIIWebView webView) {
		this.webView = webView;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String toString() {
		// Prints params and callback only, leaving out the web view and activity.
		return "PluginEntity{params=" + params + ", callback=" + callback + "}";
	}
}
