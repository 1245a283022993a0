/*
 * Contract each plugin follows: initialize with a web view, then exec runs an action with options
 * and callback.
 */
package com.melvitix.framework.plugin;

import com.melvitix.framework.callback.WVJBResponseCallback;
import com.melvitix.framework.core.CSIIWebView;

public interface Plugin {

    void exec(String serviceName, String action, Object options, WVJBResponseCallback callback);

    void initialize(CSIIWebView webView);

}
