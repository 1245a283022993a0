/*
 * Shows an alert holding a PEEditText password field. When the user confirms, it fetches a
 * timestamp from the server through ApiRequest transaction "1033" and encrypts the typed password
 * with that timestamp. It then returns the ciphertext and the typed length to the page as JSON.
 * Cancelling sends nothing back. The field comes from the general_login_pwd layout and is
 * configured through PasswordInputHelper before the view is attached to the alert and shown.
 */
package com.melvitix.framework.plugins;

import android.view.LayoutInflater;
import android.view.View;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.powerenter.PEEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全键盘
 */

public class CPLoginPwd extends CSIIPlugin {


    /**
     * 显示登录密码对话框
     */
    public void showLoginPwdDialog(final PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }
        View view = LayoutInflater.from(entity.getActivity()).inflate(R.layout.general_login_pwd, null, false);
        final PEEditText et_pwd = (PEEditText) view.findViewById(R.id.pe_login_pwd);
        final AlertView alertView = new AlertView.Builder()
                .a("请输入登录密码")
                .c("取消")
                .a(new String[]{"确定"})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Only position 0, the first entry of the button array, starts the
                        // request; cancel reports another position and leaves the callback
                        // uncalled.
                        if (position == 0) {
                            // 安全键盘输入密码
                            ApiRequest.postRequest(entity.getActivity(), "1033",
                                    0, null, new JsonCallback() {
                                        @Override
                                        public void execute(JSONObject jsonObject) throws JSONException {
                                            //返回的timestamp
                                            String timestamp = jsonObject.getString("Timestamp");
                                            //输入框的输入长度
                                            int inputPwdLen = et_pwd.getLength();
                                            //输入密码的密文
                                            String inputPwdCiphertext = et_pwd.getValue(timestamp);
                                            //输出字段
                                            JSONObject jObject = new JSONObject();
                                            // The ciphertext goes out under the key "timestamp"
                                            // and the typed length under "length"; for example,
                                            // six typed characters give length 6.
                                            jObject.put("timestamp", inputPwdCiphertext);
                                            jObject.put("length", inputPwdLen);
                                            entity.getCallback().callback(jObject.toString());
                                        }
                                    }, null, null);

                        }
                    }
                })
                .setStyle(AlertView.Style.Alert)
                .setContext(entity.getActivity())
                .build();
        // The field is configured before its view is added to the alert and shown.
        PasswordInputHelper.setupPlainPassword(et_pwd, 20);
        alertView.a(view);
        alertView.show();
    }



}
