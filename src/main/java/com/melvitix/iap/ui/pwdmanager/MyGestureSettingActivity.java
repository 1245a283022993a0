/*
 * Shows a switch for the gesture password and lets the user turn it on or off only after
 * re-entering the login password in a dialog. Each confirmation fetches a Timestamp and sends the
 * password value derived from it for checking. Depending on the switch's current state, it then
 * either calls disableGesture or opens GestureSettingPreActivity. The on/off state lives in the
 * "startGesture" preference as an encrypted "flag|userId" pair. disableGesture writes that pair
 * and onResume reads it back to set the switch, so returning from the setup screen refreshes the
 * switch.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.SwitchView;
import com.melvitix.powerenter.PEEditText;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGestureSettingActivity extends IAPRootActivity {

    /**
     * Reflects the stored gesture state. It is set in onResume and after disabling, and read on
     * each dialog confirmation to choose between disabling and enabling.
     */
    private SwitchView switchView;

    private String gestureState = null;

    /**
     * Password field of the most recently inflated dialog. The request callbacks read its value
     * after the requests return, not when the dialog is built.
     */
    private PEEditText passwordEditText;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting_gesture;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setCenterTitleText("设置手势密码");
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(MyGestureSettingActivity.this);
            }
        });
    }

    /**
     * Called from initData after switchView is assigned, since the listener reads it.
     */
    public void bindSwitchClick() {
        switchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog view is inflated on each click, so the previous password input is
                // released here and the field holds the latest one, which onDestroy releases.
                if (passwordEditText != null) {
                    passwordEditText.onDestroy();
                }
                View view = LayoutInflater.from(MyGestureSettingActivity.this).inflate(R.layout.general_login_pwd, null, false);
                passwordEditText = (PEEditText) view.findViewById(R.id.pe_login_pwd);
                AlertView alertView = new AlertView.Builder()
                        .a("请输入登录密码")
                        .c("取消")
                        .a(new String[]{"确定"})
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Only position 0, the confirm button, starts the requests; other
                                // positions do nothing here.
                                switch (position) {
                                    case 0://确定
                                        maskDialog.show();
                                        // This first request has no parameters and only supplies
                                        // the Timestamp that passwordEditText.getValue needs to
                                        // produce the Pin value.
                                        ApiRequest.postRequest(MyGestureSettingActivity.this, "1033", 0, null, new JsonCallback() {
                                            @Override
                                            public void execute(JSONObject response) throws JSONException {
                                                //校验密码
                                                final String timestamp = response.getString("Timestamp");
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("UserId", UserManager.getInstance().getUser().getUserId());
                                                params.put("Pin", passwordEditText.getValue(timestamp));
                                                params.put("Type", "1");
                                                params.put("InterNo", "1022");
                                                params.put("InterTypeNo", "1");
                                                // The mask is shown again because this second
                                                // request starts only after the first one's success
                                                // callback. Both requests are handed maskDialog.
                                                maskDialog.show();
                                                ApiRequest.postRequest(MyGestureSettingActivity.this, "1035", 0, params, new JsonCallback() {
                                                    @Override
                                                    public void execute(JSONObject response) {
                                                        // The switch state at confirm time picks the action.
                                                        // On means disable through disableGesture, reusing
                                                        // the same timestamp-derived value as AccPin. Off
                                                        // means open the setup screen, whose outcome
                                                        // onResume picks up.
                                                        if (switchView.isOpened()) {
                                                            //关闭手势
                                                            disableGesture(passwordEditText.getValue(timestamp));
                                                        } else {
                                                            //开启手势
                                                            MyGestureSettingActivity.this.startPageActivity(new Intent(MyGestureSettingActivity.this, GestureSettingPreActivity.class));
                                                        }
                                                    }
                                                }, null, maskDialog);
                                            }
                                        }, null, maskDialog);
                                        break;
                                }
                            }
                        })
                        .setStyle(AlertView.Style.Alert)
                        .setContext(MyGestureSettingActivity.this)
                        .build();
                // Configured after build but before the view is attached and shown, so the field
                // is ready when the dialog appears.
                PasswordInputHelper.setupPlainPassword(passwordEditText, 20);
                alertView.a(view);
                alertView.show();
            }
        });
    }

    /**
     * Posts the switch-off request. The preference and the switch are updated only inside the
     * success callback, so without it both keep their old state.
     */
    private void disableGesture(String pinNew) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("AccPinType", "1");
        params.put("OnOff", "0");
        params.put("AccPin",pinNew);
        params.put("InterNo", "1022");
        params.put("InterTypeNo", "1");
        maskDialog.show();
        ApiRequest.postRequest(MyGestureSettingActivity.this, "1022", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                // Stored as "false|<userId>" encrypted with DesCipher, the same layout onResume
                // splits and compares.
                GestureSettingHelper.putPreference(MyGestureSettingActivity.this, "startGesture", DesCipher.encrypt("false" + "|" + UserManager.getInstance().getUser().getUserId()));
                switchView.setOpened(false);
            }
        }, null, maskDialog);
    }

    @Override
    protected void initData() {
        switchView = (SwitchView) this.findViewById(R.id.tb_check);
        bindSwitchClick();
    }

    @Override
    protected void onDestroy() {
        // Releases only the last dialog's password field; earlier ones were released on the next
        // click.
        if (passwordEditText != null) {
            passwordEditText.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to an empty string when nothing is stored. After decryption the value must
        // split into at least two parts to count.
        String gesture = GestureSettingHelper.getPreferenceOrDefault(this, "startGesture", "");
        String userId = UserManager.getInstance().getUser().getUserId();
        gesture = DesCipher.decrypt(gesture);
        boolean startGesture = false;
        // Split on the regex [|] because a bare | is an empty alternation in a regex and would
        // split between every character.
        if (!TextUtils.isEmpty(gesture) && gesture.split("[|]").length >= 2) {
            Logger.d("gesture.split(\"|\")=====" + gesture.split("[|]"));
            Logger.d("gesture.split(\"|\")[0]=====" + gesture.split("[|]")[0]);
            Logger.d("gesture.split(\"|\")[1]=====" + gesture.split("[|]")[1]);
            // Example: decrypted "true|U1" with current user U1 turns the switch on. "true|U2",
            // "false|U1" or a value that does not split in two leaves it off, so the flag is per
            // user.
            if (gesture.split("[|]")[0].equals("true") && gesture.split("[|]")[1].equals(userId)) {
                startGesture = true;
            }
        }
        switchView.setOpened(startGesture);
    }
}
