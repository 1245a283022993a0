/*
 * Shows toasts requested by page script. showTxtToast displays the params text as a long toast;
 * showHintToast reads title and flag from JSON params and passes both to ToastUtils.showIconToast.
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.view.ToastUtils;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示Toast
 */
public class CPToast extends CSIIPlugin {

    /**
     * 显示Toast文本信息
     */
    public void showTxtToast(PluginEntity entity) {
        if(entity == null || entity.getActivity() == null)return;
        ToastUtils.showLongToast(entity.getActivity(), entity.getParams().toString());
    }

    public void showHintToast(PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }

        // params has to be a String here. Invalid JSON leaves title and flag empty, and the icon
        // toast is still shown.
        String str = (String) entity.getParams();
        Logger.e(str.toString());

        String tietle = "";
        String flag = "";
        try {
            JSONObject object = new JSONObject(str);
            tietle = JsonUtils.getString(object, "title");
            flag = JsonUtils.getString(object, "flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ToastUtils.showIconToast(entity.getActivity(), tietle, flag);
    }


}
