/*
 * Shows a card id, an amount and, when the network-absent flag is set, a warning, all taken from
 * the launching intent. The extras are read into fields in initTitleBar, and fillData depends on
 * them. Both the back icon and the acknowledge button close the screen.
 */
package com.melvitix.iap.ui.unionpay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;

/**
 * 交易信息
 *
 */
public class PaymentActivity extends IAPRootActivity implements View.OnClickListener{

    private TextView cardNoTv;                          //  支付卡卡号
    private TextView amountTv;                          //  本次交易金额
    private TextView isPayedAmountTv;                   //  已成功使用金额
    private String cardId;                              //  卡 ID
    private String amount;                              //  交易金额
    /**
     * getBooleanExtra defaults to false, so a missing extra is treated as online and this boxed
     * field is never null.
     */
    private Boolean withoutNet;                         //  是否没有联网     true: 没联网   false: 成功联网
    private TextView warnTv;
    private Button knowingBtn;                          //  知道了

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_payment;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("交易信息");
        getTitleBar().hideRightDrawable();

        Intent intent = getIntent();
        cardId = intent.getStringExtra("cardId");
        amount = intent.getStringExtra("amount");
        withoutNet = intent.getBooleanExtra("withoutNet", false);
    }

    @Override
    protected void initData() {

        initData3();
        initViews();                    //  添加View
        fillData();                     //  填充数据
    }

    private void initData3() {

    }

    private void initViews() {

        cardNoTv = (TextView) findViewById(R.id.cardno_tv);
        amountTv = (TextView) findViewById(R.id.amount_tv);
        isPayedAmountTv = (TextView) findViewById(R.id.is_payed_amount_tv);
        warnTv = (TextView) findViewById(R.id.warn_tv);
        knowingBtn = (Button) findViewById(R.id.knowing_bt);
        knowingBtn.setOnClickListener(this);
    }

    /**
     * Nothing is filled unless a card id was passed; the amount and the offline warning are each
     * shown only under that condition.
     */
    private void fillData() {

        if (!TextUtils.isEmpty(cardId)) {

            cardNoTv.setText(cardId);
            if (!TextUtils.isEmpty(amount)) {
                amountTv.setText(amount);
            }

            if (withoutNet) { //  没联网
                warnTv.setText("很抱歉，您的手机已长时间未联网，为了您的消费安全，请保持手机联网并重试");
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.knowing_bt:
                finishWithAnimation();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
