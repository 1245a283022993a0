/*
 * Answers a bridge call with the current user's profile: the user from the UserManager singleton
 * has seven fields copied into a JSON object under fixed keys, and the JSON text is passed to the
 * entity's callback.
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.util.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CPUser extends CSIIPlugin {
	public void obtainUserBean(PluginEntity entity) {
		// With a null entity or no activity nothing is sent, so the caller's callback never fires.
		if (entity != null && entity.getActivity() != null) {
			UserBean userBean = null;
			JSONObject jsonObject = null;
			try {
				userBean = UserManager.getInstance().getUser();
				jsonObject = new JSONObject();
				jsonObject.put("UserId", userBean.getUserId());
				jsonObject.put("UserType", userBean.getUserType());
				jsonObject.put("Mobile", userBean.getMobile());
				jsonObject.put("UserName", userBean.getNickName());
				jsonObject.put("IdCode", userBean.getIdCode());
				jsonObject.put("UserStatus", userBean.getUserStatus());
				jsonObject.put("PayPinFlag", userBean.getPayPinFlag());
			} catch (JSONException e) {
				// After a JSONException the keys already put are still sent below, because the
				// object was created before the failing put.
				e.printStackTrace();
			}
			entity.getCallback().callback(jsonObject.toString());
		}
	}
}
