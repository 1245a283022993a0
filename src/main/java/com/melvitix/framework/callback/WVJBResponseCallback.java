/*
 * Reply channel of the JS bridge: WVJBWebViewClient gives one to plugins and calls stored ones on
 * page replies.
 */
package com.melvitix.framework.callback;

/**
 * JS桥应答回调，data为回传给页面（或页面回传）的数据
 */
public interface WVJBResponseCallback {
	public void callback(Object data);
}
