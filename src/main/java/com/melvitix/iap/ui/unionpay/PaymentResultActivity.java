/*
 * Shows the outcome of a payment from intent extras: an offline warning, or a success message with
 * the amount. The detail link opens the card's transaction history only in the online case. The
 * extras are read in initTitleBar and used later by initViews.
 */
package com.melvitix.iap.ui.unionpay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;

/**
 * 交易结果页面
 *
 */
public class PaymentResultActivity extends IAPRootActivity implements View.OnClickListener{

    private TextView hintTv;
    private TextView detailTv;
    /**
     * Filled from getBooleanExtra with a false default, so unboxing it in initViews cannot hit
     * null.
     */
    private Boolean withoutNet;                     //  true:   未联网    false:  联网了
    private String amount;                          //  交易金额
    private String cardId;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_payment_result;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("交易信息");
        getTitleBar().hideRightDrawable();

        Intent intent = getIntent();
        cardId = intent.getStringExtra("cardId");
        withoutNet = intent.getBooleanExtra("withoutNet", false);
        amount = intent.getStringExtra("amount");
    }

    @Override
    protected void initData() {
        initViews();
    }


    private void initViews() {
        hintTv = (TextView) findViewById(R.id.tv_hint);
        detailTv = (TextView) findViewById(R.id.tv_detail);

        // When offline, the detail view gets no click listener, so tapping it does nothing.
        if (withoutNet) {
            hintTv.setText("很抱歉，您的手机已长时间未联网，为了您的消费安全，请保持手机联网并重试");
        } else {

            // With no amount extra the hint keeps its layout text, but the detail link is still
            // enabled.
            if (!TextUtils.isEmpty(amount)) {
                hintTv.setText("已成功使用中银通卡付款"+ amount +"元");
            }

            detailTv.setOnClickListener(this);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            // Passes on the same card id this screen received, which may be null; the history
            // screen then loads nothing.
            case R.id.tv_detail:

                Intent intent = new Intent(PaymentResultActivity.this, TransactionHistoryActivity.class);
                intent.putExtra("cardId", cardId);
                ActivityUtils.startActivity(PaymentResultActivity.this, intent);
                break;
        }
    }
}
