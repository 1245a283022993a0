/*
 * Shows the outcome of a QR-code payment from three intent extras: a JSON string for the bill, a
 * JSON string for the card, and a bill number under "qrno". initData parses both JSON strings with
 * Gson and builds a one-line summary. The detail link passes the card fields and the bill number
 * to TransDetailActivity. Leaving by the back key or by the right-hand title posts a shared
 * singleton on the default EventBus before the screen finishes.
 */
package com.melvitix.iap.ui.paycode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.PayCodeBill;
import com.melvitix.iap.bean.PayCodeCard;
import com.melvitix.iap.singleton.SingletonAccessor;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.ui.IAPRootActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * 二维码支付结果
 */

public class PayCodeResultActivity extends IAPRootActivity implements View.OnClickListener {

    private TextView hintText;
    /**
     * Both stay null unless the payCodeBill extra is present.
     */
    private PayCodeBill bill;
    private PayCodeCard card;
    private String billNo;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_paycode_result;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setCenterTitleText("向商户付款");
        getTitleBar().setRightTitleText("完成");
        getTitleBar().setRightTitleTextColor(R.color.black);
        getTitleBar().setRightTitleOnClickListener(this);
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_detail).setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.tv_hint);
        String billString = getIntent().getStringExtra("payCodeBill");
        String cardString = getIntent().getStringExtra("card");
        billNo = getIntent().getStringExtra("qrno");
        // The summary is written only when both objects parse; otherwise the hint text is left
        // unchanged.
        if (billString != null) {
            Gson gson = new Gson();
            bill = gson.fromJson(billString, PayCodeBill.class);
            card = gson.fromJson(cardString, PayCodeCard.class);
            if (bill != null && card != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("已成功使用");
                // Card type "1" selects the virtual-card label; null or any other value gets the
                // plain card label.
                if (card.getCardType() != null && card.getCardType().equals("1")) {
                    sb.append("恒泰虚拟卡");
                } else {
                    sb.append("恒泰卡");
                }
                sb.append("付款");
                sb.append(bill.getPayAmount());
                sb.append("元");
                // The discount part is added only when the value is non-empty; e.g. pay amount
                // 12.00 with discount 1.00 ends in "付款12.00元,优惠1.00元", while an empty discount
                // ends after "付款12.00元".
                if (!TextUtils.isEmpty(bill.getDiscountAmount())) {
                    sb.append(",优惠");
                    sb.append(bill.getDiscountAmount());
                    sb.append("元");
                }
                hintText.setText(sb.toString());
            }
        }
    }

    private void postPayEvent() {
        EventBus.getDefault().post(SingletonAccessor.getInstance());
    }

    @Override
    public void onBackPressed() {
        // The event is posted before super.onBackPressed, so listeners receive it whichever way
        // the screen is left.
        postPayEvent();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail:
                openTransDetail();
                break;
            case R.id.tv_right_title:
                // The 完成 title goes through onBackPressed, so it posts the same event as the
                // system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing opens while card is null; it stays null when the extras were missing or failed to parse.
     * from=1 makes the detail screen send billNo as QrNo.
     */
    private void openTransDetail() {
        if (card == null) {
            return;
        }
        Intent intent = new Intent(getRootActivity(), TransDetailActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("cardno", card.getCardNo());
        intent.putExtra("cardtype", card.getCardType());
        intent.putExtra("cardmode", card.getCardMode());
        intent.putExtra("billno", billNo);
        ActivityUtils.startActivity(getRootActivity(), intent);
    }

}
