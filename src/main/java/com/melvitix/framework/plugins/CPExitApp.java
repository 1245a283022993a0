/*
 * Two bridge actions that leave the whole app or only the current page; each returns silently when
 * the entity or its activity is null.
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;

/**
 * 退出应用
 * exitApp:当前应用退出
 */

public class CPExitApp extends CSIIPlugin {

    /**
     * 退出应用方法
     */
    public void exitApp(PluginEntity entity){
        if(entity==null||entity.getActivity()==null){
            return;
        }
        //退出应用
        CommonUtils.logout(entity.getActivity());
    }

    /**
     * Finishes only the calling activity through ActivityUtils, while exitApp goes through
     * CommonUtils.logout instead.
     */
    public void exitCurrentPage(PluginEntity entity) {
        if(entity==null||entity.getActivity()==null){
            return;
        }
        //退出页面

        ActivityUtils.finishActivity(entity.getActivity());
    }
}
