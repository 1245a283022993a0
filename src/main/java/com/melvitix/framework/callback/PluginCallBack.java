/*
 * Callback taking a result string in onResult or an info string in onField.
 */
package com.melvitix.framework.callback;

public interface PluginCallBack {
	public void onResult(String result);

	public void onField(String info);
}
