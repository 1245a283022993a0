/*
 * Shows one card that is passed as JSON in the "card" extra. initData fills the card name, number
 * and holder row from that object, then loadCardDetail posts request "1042" for the balance, load
 * limit and state. Amounts arrive in fen and formatAmount converts them to yuan before display.
 * The transfer link serializes the same card object back to JSON and passes it to
 * CardTransferActivity under the same "card" key.
 */
package com.melvitix.iap.ui.cardmanager;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.cardservice.CardTransferActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卡详情
 */
public class CardDetailActivity extends IAPRootActivity implements View.OnClickListener {
    private LinearLayout userNameLayout;
    private TextView cardNameText, cardText, cardNoText, balanceText, transferText, userNameText, stateText, maxBalanceText;
    private Card card;
    /**
     * Maps the CardState code from the 1042 response to a label. Codes other than A, K and Z give
     * null, and setText(null) leaves the state text empty.
     */
    private static Map statusNames = new HashMap();

    static {
        statusNames.put("A", "正常");
        statusNames.put("K", "挂失");
        statusNames.put("Z", "卡片状态异常");
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_card_detail;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("卡信息");
    }

    @Override
    protected void initData() {
        userNameLayout = (LinearLayout) findViewById(R.id.ll_username);
        cardNameText = (TextView) findViewById(R.id.tv_cardname);
        userNameText = (TextView) findViewById(R.id.tv_username);
        cardText = (TextView) findViewById(R.id.tv_card);
        cardNoText = (TextView) findViewById(R.id.tv_cardno);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        transferText = (TextView) findViewById(R.id.tv_transfer);
        stateText = (TextView) findViewById(R.id.tv_state);
        maxBalanceText = (TextView) findViewById(R.id.tv_balancemax);
        transferText.setOnClickListener(this);
        String cardJson = getIntent().getStringExtra("card");
        // Without the extra nothing is parsed or requested, and card stays null.
        if (cardJson != null) {
            card = new Gson().fromJson(cardJson, Card.class);
            String type = card.getCardType();
            String mode = card.getCardMode();
            // Type "1" is labelled as the virtual card; every other type, including null, gets the
            // plain card name. Both branches show the same formatted card number.
            if (type != null && type.equals("1")) {
                cardNameText.setText("中银通虚拟卡");
                cardText.setText("卡号");
                cardNoText.setText(card.getFormatCardNo());
            } else {
                cardNameText.setText("中银通");
                cardText.setText("卡号");
                cardNoText.setText(card.getFormatCardNo());
            }
            // Mode "0" marks a named card, so only then is the holder row visible; the holder text
            // below is set either way.
            if (mode != null && mode.equals("0")) {    // 记名
                userNameLayout.setVisibility(View.VISIBLE);
            } else {
                userNameLayout.setVisibility(View.GONE);
            }
            // The holder name is the cached user's nickname passed through
            // CommonUtils.maskExceptLast; AuthPrimaryLevelActivity stores the submitted real name
            // in that nickname.
            userNameText.setText(CommonUtils.maskExceptLast(UserManager.getInstance().getUser().getNickName()));
            loadCardDetail(card);
        }
    }

    private void loadCardDetail(Card card) {
        Map<String, String> map = new HashMap<>();
        map.put("CardNo", card.getCardNo());
        map.put("UserId", UserManager.getInstance().getUser().getUserId());
        maskDialog.show();
        // Only a success callback is given here; null is passed where AuthPrimaryLevelActivity
        // passes a failure callback.
        ApiRequest.postRequest(this, "1042", getRootActivity(), map, new JsonCallback() {
            @Override
            public void execute(JSONObject object) {
                String balance = JsonUtils.getString(object, "Bal");
                String maxBalance = JsonUtils.getString(object, "MaxLoad");
                String state = JsonUtils.getString(object, "CardState");

                Logger.e(formatAmount(balance) + "          " + balance, new Object[0]);
                balanceText.setText(formatAmount(balance) + "元");
                maxBalanceText.setText(formatAmount(maxBalance) + "元");
                stateText.setText((String) statusNames.get(state));
            }
        }, null, maskDialog);
    }

    // 金额单位为分，转换为元并保留两位小数
    public static String formatAmount(String balance) {
        // Divides by 100 and formats with two decimals: "12345" becomes 123.45 and shows as
        // "123.45", and "5" shows as "0.05". A null or non-numeric string makes parseDouble throw.
        return (new DecimalFormat("0.00").format(Double.parseDouble(balance) / 100.0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.tv_transfer: {
                openTransfer();
            }
            break;
        }
    }

    private void openTransfer() {
        Intent intent = new Intent(getRootActivity(), CardTransferActivity.class);
        // The card is sent as JSON again, so the transfer screen receives it in the same form this
        // screen read it.
        intent.putExtra("card", new Gson().toJson(card));
        ActivityUtils.startActivity(getRootActivity(), intent);
    }

}
