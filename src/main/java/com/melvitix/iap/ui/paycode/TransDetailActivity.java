/*
 * Shows the details of one transaction on a card. initData reads the card number, type, mode, a
 * source flag and a bill number from the intent, and fills the card title at once. loadBill then
 * sends request 1202 and fills the amount, status, merchant, price breakdown, time and voucher
 * fields from the BillDetail parsed out of the reply. Only the title bar's back icon is handled,
 * and it finishes the screen.
 */
package com.melvitix.iap.ui.paycode;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.BillDetail;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.ui.IAPRootActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 交易详情
 */
public class TransDetailActivity extends IAPRootActivity implements View.OnClickListener {

    private TextView amountText, stateText, typeText, cardText, merchantText, shouldPayText,
            benefitText, actualPayText, dateText, payNoText;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_trans_detail;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("交易详情");
    }

    @Override
    protected void initData() {
        amountText = (TextView) findViewById(R.id.tv_amount);
        stateText = (TextView) findViewById(R.id.tv_state);
        typeText = (TextView) findViewById(R.id.tv_type);
        cardText = (TextView) findViewById(R.id.tv_fu);
        merchantText = (TextView) findViewById(R.id.tv_shou);
        shouldPayText = (TextView) findViewById(R.id.tv_should_pay);
        benefitText = (TextView) findViewById(R.id.tv_benefit);
        actualPayText = (TextView) findViewById(R.id.tv_shi_pay);
        dateText = (TextView) findViewById(R.id.tv_date);
        payNoText = (TextView) findViewById(R.id.tv_payno);
        //show title card info
        String cardNo = getIntent().getStringExtra("cardno");
        String cardType = getIntent().getStringExtra("cardtype");
        String cardMode = getIntent().getStringExtra("cardmode");
        int from = getIntent().getIntExtra("from", 0);
        String billNo = getIntent().getStringExtra("billno");
        showCardTitle(cardNo, cardType, cardMode);
        loadBill(from, cardNo, billNo);
    }

    private void loadBill(int from, String cardNo, String billNo) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("CardNo", cardNo);
        params.put("DeviceType", "1");
        // PayCodeResultActivity passes from=1, so the bill number goes out as QrNo; the default of
        // 0 sends it as TransSerialNo instead.
        if (from == 1) {
            params.put("QrNo", billNo);
        } else {
            params.put("TransSerialNo", billNo);
        }
        maskDialog.show();
        ApiRequest.postRequest(getRootActivity(), "1202", getRootActivity(), params, new JsonCallback() {
                    @Override
                    public void execute(JSONObject response) {
                        Gson gson = new Gson();
                        // Gson maps the whole reply onto BillDetail by field name.
                        BillDetail detail = gson.fromJson(response.toString(), BillDetail.class);
                        if (detail != null) {
                            amountText.setText("- " + detail.getPayAmount());
                            stateText.setText(detail.getExplainStatus());
                            merchantText.setText(detail.getReceiptMerName());
                            // Without an offset amount, the discount shows 0.00元 and the
                            // should-pay line uses PayAmount; with one, the should-pay line uses
                            // Amount. E.g. Amount 10.00, OffstAmt 2.00 and PayAmount 8.00 give
                            // 10.00元, 2.00元 and 8.00元, and the header reads "- 8.00".
                            if (TextUtils.isEmpty(detail.getOffstAmt())) {
                                benefitText.setText("0.00元");
                                shouldPayText.setText(detail.getPayAmount() + "元");
                            } else {
                                benefitText.setText(detail.getOffstAmt() + "元");
                                shouldPayText.setText(detail.getAmount() + "元");
                            }
                            actualPayText.setText(detail.getPayAmount() + "元");
                            dateText.setText(detail.getQrTransTime());
                            payNoText.setText(detail.getVocherNum());
                        }
                    }
                }, null, maskDialog);
    }

    private void showCardTitle(String cardNo, String cardType, String cardMode) {
        StringBuilder sb = new StringBuilder();
        if (cardType != null && cardType.equals("1")) {
            sb.append("恒泰虚拟卡");
        } else {
            sb.append("恒泰卡");
        }
        // Expects a non-null cardNo of at least four characters and shows its last four; e.g.
        // "1234567890" appears as "(7890)" after the type label.
        int cardLength = cardNo.length();
        sb.append("(" + cardNo.substring(cardLength - 4, cardLength) + ")");
        cardText.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes the screen directly, with no fast-double-click guard.
            case R.id.iv_left:
                finishWithAnimation();
                break;
            default:
                break;
        }
    }
}
