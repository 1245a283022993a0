/*
 * Turns small-amount password-free payment on or off. initData sets the switch from the
 * SmallPaySettingBean passed as the "small" extra, and only then attaches the state listener.
 * Opening the switch asks for the payment password in a PinDialog and sends FreePayFlag "1".
 * Closing it sends FreePayFlag "0" with an empty password. Both paths go through updateFreePay,
 * which posts request 1030 and, on success, updates the switch, the amount row and the result
 * intent.
 */
package com.melvitix.iap.ui.paysetting;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.SmallPaySettingBean;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.PinDialog;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.SwitchView;
import com.melvitix.iap.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmallPayActivity extends IAPRootActivity implements View.OnClickListener {

    private SwitchView switchView;
    private LinearLayout payAmtLayout;
    private View divider;
    /**
     * Comes only from the intent extra. While it is null, updateFreePay returns without sending
     * anything.
     */
    private SmallPaySettingBean paySetting;
    private TextView payAmtText;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing when the activity goes away.
     */
    private PinDialog pinDialog;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_paysetting;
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
        switchView = (SwitchView) findViewById(R.id.sw_check);
        divider = findViewById(R.id.view_line1);
        payAmtLayout = (LinearLayout) findViewById(R.id.ll_payAmt);
        payAmtText = (TextView) findViewById(R.id.tv_payAmt);
        // This is the state when no extra is passed: the switch reads as open while paySetting
        // stays null.
        switchView.setOpenedQuietly(true);
        if (getIntent().getSerializableExtra("small") != null) {
            paySetting = (SmallPaySettingBean) getIntent().getSerializableExtra("small");
            // A FreePayFlag of "0" means off. Any other value opens the switch and shows the limit
            // row.
            if (paySetting.getFreePayFlag().equals("0")) {
                switchView.setOpenedQuietly(false);
            } else {
                switchView.setOpenedQuietly(true);
                showPayAmt(View.VISIBLE);
            }
        }
        // The listener is attached after the initial state is set, so the setup above never
        // reaches it.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView v) {
                showPinDialog("1");
            }

            @Override
            public void onClosed(SwitchView v) {
                updateFreePay("0", "");
            }
        });
    }


    private void showPayAmt(final int visible) {
        payAmtLayout.setVisibility(visible);
        // The text is rewritten even when the row is being hidden. It reads the amount from
        // paySetting, which must be non-null here.
        payAmtText.setText("单笔" + paySetting.getFreePayAmt() + "元以内");
        divider.setVisibility(visible);
    }

    private void showPinDialog(final String flag) {
        pinDialog = new PinDialog(this, new PinDialog.PasswordCallback() {
            @Override
            public void confirm(String password) {
                updateFreePay(flag, password);
            }

            // Cancelling the dialog sends no request.
            @Override
            public void cancel() {
            }
        });
        pinDialog.setTitle("请输入支付密码");
        // Type 1 here and PinType "1" in the request are the same value.
        pinDialog.setPasswordType(1);
        pinDialog.show();
    }

    private void updateFreePay(final String flag, String password) {
        if (paySetting == null) {
            return;
        }
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("UserId", UserManager.getInstance().getUser().getUserId());
        requestMap.put("FreePayFlag", flag);
        // The limit amount goes back unchanged from the loaded settings, so this screen changes
        // only the flag.
        requestMap.put("FreePayAmt", paySetting.getFreePayAmt());
        requestMap.put("PayPin", password);
        requestMap.put("PinType", "1");
        ApiRequest.postRequest(SmallPayActivity.this, "1030", 0, requestMap,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject data) {
                        // Success flips the switch from whatever state it reports now. Closed
                        // becomes open with the amount row shown, and open becomes closed with the
                        // row hidden. Both branches set the same result intent.
                        if (!switchView.isOpened()) {
                            switchView.setOpened(true);
                            showPayAmt(View.VISIBLE);
                            setActivityResultCallback(new Intent(SmallPayActivity.this, PaySettingActivity.class));
                        } else {
                            switchView.setOpened(false);
                            showPayAmt(View.GONE);
                            setActivityResultCallback(new Intent(SmallPayActivity.this, PaySettingActivity.class));
                        }
                    }
                }, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                // On failure the server's RespMsg is shown as a long toast and the switch is left
                // as it is.
                ToastUtils.showLongToast(SmallPayActivity.this, data.opt("RespMsg").toString());
            }
        }, maskDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(SmallPayActivity.this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving its activity.
        if (pinDialog != null) {
            pinDialog.dismiss();
            pinDialog = null;
        }
    }

}
