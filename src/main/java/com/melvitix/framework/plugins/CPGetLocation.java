/*
 * Opens the map screen, WebSiteMapActivity, with a title and subtitle parsed from the page's JSON
 * params; nothing is returned through the callback.
 */
package com.melvitix.framework.plugins;

import android.content.Intent;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.ui.website.WebSiteMapActivity;
import com.melvitix.iap.util.JsonUtils;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取位置信息
 */

public class CPGetLocation extends CSIIPlugin {

    /**
     * 获取位置信息
     */
    public void getLocation(PluginEntity entity) {
        if(entity==null||entity.getActivity()==null){
            return;
        }
        // The params must be a String holding a JSON object; any other type fails this cast with a
        // ClassCastException.
        String param= (String) entity.getParams();
        Logger.e(param.toString());
        String title = "";
        String subTitle = "";
        // If the JSON is malformed, the parse error is only printed, and the map still opens with
        // an empty title and subtitle.
        try {
            JSONObject jsonObject = new JSONObject(param);
            title = JsonUtils.getString(jsonObject,"title");
            subTitle = JsonUtils.getString(jsonObject,"subtitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(entity.getActivity(), WebSiteMapActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subTitle", subTitle);
        entity.getActivity().startActivity(intent);
    }

}
