/*
 * Shows a transaction-password keypad dialog and returns what the user types. showPwdDialog reads
 * title and text from the JSON params and builds a PinDialog with them. On confirm, it hands the
 * password to the entity's callback and then dismisses the dialog; cancelling sends no callback.
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PinDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易密码键盘
 */
public class CPPwd extends CSIIPlugin {
    /**
     * Holds the most recently created dialog. The confirm handler reads this field when it fires,
     * because the dialog does not exist yet while its callback is being constructed.
     */
    private PinDialog pwdDialogManager;

    public void showPwdDialog(PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }

        String str = (String) entity.getParams();
        String title = "";
        String text = "";

        try {
            JSONObject object = new JSONObject(str);
            title = JsonUtils.getString(object, "title");
            text = JsonUtils.getString(object, "text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pwdDialogManager = new PinDialog(entity.getActivity(), new PinDialog.PasswordCallback() {
            @Override
            public void confirm(String password) {
                entity.getCallback().callback(password);
                if (pwdDialogManager != null) {
                    pwdDialogManager.dismiss();
                }
            }

            @Override
            public void cancel() {
                // cancel
            }
        });
        pwdDialogManager.setMessage(text);
        pwdDialogManager.setTitle(title);
        pwdDialogManager.show();
    }
}
