/*
 * WVJBWebViewClient calls one of these after a page finishes, depending on recorded load errors.
 */
package com.melvitix.framework.intf;

/**
 * 页面加载完毕监听
 */
public interface OnLoadUrlFinishListener {
	void onSuccess();

	void onFailure();
}
