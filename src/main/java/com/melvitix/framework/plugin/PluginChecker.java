/*
 * Static checks run before a plugin method executes. Each returns a boolean for the outcome and
 * logs failures through Logger with an "Exception:" prefix under the caller's tag.
 */
package com.melvitix.framework.plugin;

import android.app.Activity;

import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.intf.ActivityInterface;

public class PluginChecker {
    private static void logError(String tag, String msg) {
        Logger.error(tag, "Exception:" + msg);
    }

    public static boolean checkActivityInterface(String tag, Activity activity) {
        boolean flag = true;
        // isAssignableFrom on the runtime class passes when the activity implements
        // ActivityInterface directly or through a superclass.
        if (!ActivityInterface.class.isAssignableFrom(activity.getClass())) {
            logError(tag, "ActivityInterface\u63a5\u53e3\u8f6c\u6362\u5931\u8d25\uff0cactivity\u672a\u5b9e\u73b0ActivityInterface\u63a5\u53e3\uff01");
            flag = false;
        }
        return flag;
    }

    /**
     * Returns true, meaning invalid, when the entity is null or has neither a web view nor an
     * activity; either one alone is enough to pass.
     */
    public static boolean isEntityInvalid(String tag, PluginEntity entity) {
        boolean flag = false;
        if (entity == null) {
            logError(tag, "entity\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u6267\u884c\u63d2\u4ef6\u65b9\u6cd5\uff01");
            flag = true;
        } else if (entity.getWebView() == null && entity.getActivity() == null) {
            logError(tag, "entity-webview\u548cactivity\u5bf9\u8c61\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u6267\u884c\u63d2\u4ef6\u65b9\u6cd5\uff01");
            flag = true;
        }
        return flag;
    }
}
