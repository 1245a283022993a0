/*
 * Stores a mobile number sent by page script in the logged-in user's record and tells the client
 * to refresh. updateMobile reads Mobile from the JSON params and writes it with UserBean.setSex.
 * It then saves the DesCipher-encrypted form under the UserName key via GestureSettingHelper,
 * broadcasts the same login action CPNotifyClient sends, and answers "success".
 */
package com.melvitix.framework.plugins;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新个人信息中手机号
 */

public class CPUpdateMobile extends CSIIPlugin {

    public void updateMobile(PluginEntity entity) {

        if (entity == null || entity.getActivity() == null) {
            return;
        }

        String str = (String) entity.getParams();
        String sex = "";

        try {
            JSONObject object = new JSONObject(str);
            sex = JsonUtils.getString(object, "Mobile");
            // An absent or empty Mobile changes nothing and sends no callback.
            if (sex == null || sex.length() == 0) {

            } else {
                UserBean userBean = UserManager.getInstance().getUser();
                userBean.setSex(sex);
                Logger.t("TAG").e(UserManager.getInstance().getUser().getSex());
                // The user bean is updated first, so getSex returns the new value, which is then
                // encrypted and stored.
                GestureSettingHelper.putString(entity.getActivity(), "UserName", DesCipher.encrypt(userBean.getSex()));
                Intent intent = new Intent(entity.getActivity().getPackageName() + ":android.intent.action.login");
                LocalBroadcastManager.getInstance(entity.getActivity()).sendBroadcast(intent);

                entity.getCallback().callback("success");
            }
        } catch (JSONException e) {
            // Invalid JSON sends the exception message to the callback instead of "success".
            e.printStackTrace();
            entity.getCallback().callback(e.getMessage());

        }

    }

}
