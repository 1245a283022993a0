/*
 * Copies a userStatus value sent by page script into the current user's record, calling
 * setDepartment on the bean returned by UserManager.getInstance().getUser().
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用户信息中用户状态更新
 */

public class CPUpdateUserStatus extends CSIIPlugin {

    public void updateUserStatus(PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }

        Logger.e("----------------------------");

        String param = (String) entity.getParams();
        String status = "";

        try {
            JSONObject object = new JSONObject(param);
            status = JsonUtils.getString(object, "userStatus");
            // An absent or empty userStatus leaves the user untouched, invalid JSON is only
            // printed, and no path sends a callback.
            if (status == null || status.length() == 0) {

            } else {
                UserBean userBean = UserManager.getInstance().getUser();
                userBean.setDepartment(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }
}
