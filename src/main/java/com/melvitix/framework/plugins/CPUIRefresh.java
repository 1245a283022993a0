/*
 * Lets page script hide or show the back button and set the title through the UI interface
 * attached to the web view. Each method acts only when entity.getWebView().getUiInterface() is
 * non-null, then sends an empty string to the callback if one exists. With no UI interface nothing
 * changes and no callback is sent.
 */
package com.melvitix.framework.plugins;

import android.app.Activity;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.intf.UIInterface;

/**客户端UI刷新
 *
 */
public class CPUIRefresh extends CSIIPlugin {
    private static final String TAG = "CPUIRefresh";

    /**
     * 产看当前Activity是否为UIINterface的子类
     */
    private static boolean isUIInterface(Activity activity){
        // True when the activity's class implements or extends UIInterface; a null activity fails
        // at getClass.
        return UIInterface.class.isAssignableFrom(activity.getClass());
    }

    public void HideBackButton(PluginEntity entity){
        if(isUIInterface(entity.getActivity())){
            UIInterface ui = (UIInterface)entity.getActivity();
        }
        if(entity.getWebView().getUiInterface() !=null){
            entity.getWebView().getUiInterface().HideBackButton();
            if(entity.getCallback()!=null){
                entity.getCallback().callback("");
            }
        }
    }

    public void SetTitle(PluginEntity entity){
        if(isUIInterface(entity.getActivity())){
            UIInterface ui = (UIInterface)entity.getActivity();
        }
        if(entity.getWebView().getUiInterface() !=null){
            // The params text is used as the title exactly as given, without JSON parsing.
            entity.getWebView().getUiInterface().SetTitle(entity.getParams().toString());
            if(entity.getCallback()!=null){
                entity.getCallback().callback("");
            }
        }
    }
    public void ShowBackButton(PluginEntity entity){
        if(isUIInterface(entity.getActivity())){
            UIInterface ui = (UIInterface)entity.getActivity();
        }
        if(entity.getWebView().getUiInterface() !=null){
            entity.getWebView().getUiInterface().ShowBackButton();
            if(entity.getCallback()!=null){
                entity.getCallback().callback("");
            }
        }
    }
}
