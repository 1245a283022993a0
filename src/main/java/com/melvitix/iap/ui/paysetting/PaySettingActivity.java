/*
 * Payment settings menu with two rows: small-amount password-free payment and first-payment card
 * choice. loadPaySetting posts request 1029, stores the whole response as a SmallPaySettingBean,
 * and writes the limit summary into the small-pay row. It runs from initData, again on every
 * onResume, and again after SmallPayActivity returns, so the row keeps up with server changes. The
 * small-pay row passes the loaded bean to SmallPayActivity as the "small" extra, so a tap before
 * the first load finishes passes null. When a logged-in user has PayPinFlag "0", a dialog asks
 * them to set a payment password, and this screen closes whichever button they press.
 */
package com.melvitix.iap.ui.paysetting;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.callback.CallBackIntent;
import com.melvitix.iap.bean.SmallPaySettingBean;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdSettingPreActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaySettingActivity extends IAPRootActivity implements View.OnClickListener {
    private RelativeLayout smallPayLayout;
    private TextView smallPayText;
    private RelativeLayout choiceLayout;
    /**
     * The last loaded settings. This stays null until the first 1029 response arrives.
     */
    private SmallPaySettingBean paySetting;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_paysetting_menu;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("支付设置");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {
        smallPayLayout = (RelativeLayout) findViewById(R.id.rl_small);
        smallPayText = (TextView) findViewById(R.id.tv_small_right);
        choiceLayout = (RelativeLayout) findViewById(R.id.rl_choice);
        smallPayLayout.setOnClickListener(this);
        choiceLayout.setOnClickListener(this);
        loadPaySetting();
        if (AppConfig.loggedIn && UserManager.getInstance().getUser().getPayPinFlag().equals("0")) {
            new AlertView.Builder().b("您还未设置二维码支付密码，支付密码用于二维码支付。" +
                    "请先设置，以便进行后续操作").c("稍后设置").a(new String[]{"立即设置"}).
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position 0 is the single item in the array and opens
                            // payment-password setup. Any other position skips straight to
                            // closing.
                            if (position == 0) {
                                ActivityUtils.startActivity(PaySettingActivity.this,
                                        new Intent(PaySettingActivity.this, PayPwdSettingPreActivity.class));
                            }
                            // This runs for every item click, so the menu closes whether or not
                            // the user goes on to set the password.
                            finishWithAnimation();
                        }
                    }).setStyle(AlertView.Style.Alert).setContext(this).build().show();
        }

    }


    private void loadPaySetting() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("UserId", UserManager.getInstance().getUser().getUserId());
        // The mask is shown here and the same dialog is passed to postRequest. It is shown again
        // on each load, including the back-to-back loads from initData and onResume.
        maskDialog.show();
        ApiRequest.postRequest(this, "1029", 0, requestMap, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                Gson gson = new Gson();
                paySetting = gson.fromJson(data.toString(), SmallPaySettingBean.class);
                // A FreePayFlag of "0" clears the text, and any other flag shows the limit. For
                // example, FreePayAmt "200" gives 单笔200元以内.
                smallPayText.setText(paySetting.getFreePayFlag().equals("0") ? "" : "单笔" + paySetting.getFreePayAmt() + "元以内");
            }
        }, null, maskDialog);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_small:
                if (!CommonUtils.isFastDoubleClick()) {
                    intent = new Intent(this, SmallPayActivity.class).putExtra("small", paySetting);
                    startActivityForResult(intent, new CallBackIntent() {
                        @Override
                        public void onResult(Intent data) {
                            loadPaySetting();
                        }
                    });
                }
                break;
            case R.id.rl_choice:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.startActivity(PaySettingActivity.this, new Intent(PaySettingActivity.this, FirstPayAcnoActivity.class));
                }
                break;
            case R.id.iv_left:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(PaySettingActivity.this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPaySetting();
    }

}
