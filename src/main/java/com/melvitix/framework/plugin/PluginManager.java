/*
 * Creates plugin instances from class names. getPlugin qualifies a bare name with the default
 * plugin package, then createPlugin loads the class, instantiates it only if it implements Plugin
 * and initializes it with the web view. Every call builds a new instance; nothing is cached. The
 * result is null for a class that is not a Plugin or when loading or construction throws.
 */
package com.melvitix.framework.plugin;

import com.melvitix.framework.core.CSIIWebView;
import com.melvitix.framework.util.Logger;

public class PluginManager {

    private static PluginManager instance;
    private String pluginPackage;

    public PluginManager() {
        this.pluginPackage = "com.melvitix.framework.plugins";

    }

    public static PluginManager getInstance(){
        if (instance==null){
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * A null class counts as not a plugin.
     */
    private boolean isPluginClass(Class<?> class1) {
        return class1 != null ? Plugin.class.isAssignableFrom(class1) : false;
    }

    private Plugin createPlugin(CSIIWebView webView, String className) {
        Plugin plugin = null;
        try {
           // Any exception from loading, instantiation or initialize is logged and yields null.
           Class clazz = Class.forName(className);
           if (isPluginClass(clazz)){
               plugin = (Plugin) clazz.newInstance();
               plugin.initialize(webView);
           }
        } catch (Exception e) {
            Logger.error("PluginManager", "Exception:" + e.getMessage());
            plugin = null;
        }
        return plugin;
    }

    public Plugin getPlugin(CSIIWebView webView, String className) {
        // Any dot means the name is taken as fully qualified: "Camera" becomes
        // "com.melvitix.framework.plugins.Camera", while "a.b.Camera" is used unchanged.
        if (!className.contains(".")) {
            className = this.qualifyClassName(className);
        }
        return createPlugin(webView,className);
    }

    public String qualifyClassName(String className){
       return this.pluginPackage+"."+className;
    }

}
