/*
 * Shows the tap-to-pay condition as two mutually exclusive checkboxes, "pay after lighting the
 * screen" and "pay after unlocking". loadCards reads the first payment card's screen-lock-payment
 * flag and checks one box accordingly, so initViews must run first to look up the boxes. The back
 * icon restarts through ActivityUtils, guarded against double taps.
 */
package com.melvitix.iap.ui.unionpay;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.zyt.mobile.R;

import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.ui.IAPRootActivity;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;

import java.util.List;

/**
 * 支付方式设置页
 *
 */
public class UnionPaySettingActivity extends IAPRootActivity implements View.OnClickListener{

    private CheckBox lightenCb;             //  点亮屏幕后支付
    private CheckBox deblockingCb;          //  解锁手机后支付
    /**
     * Set by loadCards; it stays null if fetching the cards throws.
     */
    private List<CPSPaymentCard> cards;     //  云支付卡


    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_union_pay_setting;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("支付方式设置");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {

        initViews();
        loadCards();
    }

    //  加载所有支付卡
    private void loadCards() {

        try {
            cards = (List<CPSPaymentCard>) CpApplicationController.getInstance().getPaymentCards();

            //  只看第一张卡
            for (CPSPaymentCard card : cards) {
                setTranslucentStatusBar(card.isSupportScreenLockPayment());
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //  控制支付方式
    private void setTranslucentStatusBar(boolean isAllScreen) {

        deblockingCb.setChecked(isAllScreen);
        lightenCb.setChecked(!isAllScreen);
    }

    private void initViews() {
        lightenCb = (CheckBox) findViewById(R.id.cb_lighten);
        deblockingCb = (CheckBox) findViewById(R.id.cb_deblocking);

        lightenCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                for (CPSPaymentCard card : cards) {
                }
            }
        });

        deblockingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_left:
                // Fast repeated taps within the helper's interval are ignored, so one back press
                // triggers only one restart.
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.restart(UnionPaySettingActivity.this);
                }
                break;
        }
    }
}
