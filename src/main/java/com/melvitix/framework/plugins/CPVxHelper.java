/*
 * Bridge handlers that each read one value (action id, request params or skin type) from the
 * VxEntity attached to the caller's web view and return it through the entity's callback. Each
 * logs the call and the value, and falls back to an empty string with a warning when no VxEntity
 * is set.
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.PluginEntity;

/**
 * VX助手插件
 */
public class CPVxHelper extends CSIIPlugin{

    private static final String TAG = "CPVxHelper";

    /**
     * 获取交易码
     */
    public void GetActionId(PluginEntity pluginEntity){
    	Logger.debug(TAG, "getActionId");
    	// The empty-string default means the callback is still invoked when no VxEntity is set.
    	String actionId = "";
    	if(pluginEntity.getWebView().getVxEntity() != null){
    		actionId = pluginEntity.getWebView().getVxEntity().getActionId();
    	}else{
    		// The warning asks for the VxEntity to be set on the web view before the page loads.
    		Logger.warn(TAG, "VxEntity为空，请在加载页面之前设置VxEntity属性！");
    	}
    	Logger.debug(TAG, "ActionId:" + actionId);
        pluginEntity.getCallback().callback(actionId);
	}

    /**
     * 获取请求参数
     */
    public void GetParams(PluginEntity pluginEntity){
    	Logger.debug(TAG, "GetParams");
    	String params = "";
    	if(pluginEntity.getWebView().getVxEntity() != null){
    		params = pluginEntity.getWebView().getVxEntity().getParams();
    	}else{
    		Logger.warn(TAG, "VxEntity为空，请在加载页面之前设置VxEntity属性！");
    	}
    	Logger.debug(TAG, "Params:" + params);
        pluginEntity.getCallback().callback(params);
	}

    /**
     * 获取皮肤类型
     */
    public void GetSkinType(PluginEntity pluginEntity){
    	Logger.debug(TAG, "GetSkinType");
    	String skinType = "";
    	if(pluginEntity.getWebView().getVxEntity() != null){
    		skinType = pluginEntity.getWebView().getVxEntity().getSkinType();
    	}else{
    		Logger.warn(TAG, "VxEntity为空，请在加载页面之前设置VxEntity属性！");
    	}
    	Logger.debug(TAG, "SkinType:" + skinType);
        pluginEntity.getCallback().callback(skinType);
	}
}
