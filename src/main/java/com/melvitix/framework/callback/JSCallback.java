/*
 * Receives the data a JavaScript call returns to CSIIWebView.
 */
package com.melvitix.framework.callback;

public interface JSCallback {
	public void callback(Object data);
}
