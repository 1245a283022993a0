/*
 * Shows one cloud QuickPass card's details: its spaced card number, a Chinese label for its state
 * and the bound main card number passed in the intent. loadCardInfo reads the card id, fetches the
 * card through the shared controller and fills the views, which initViews must have looked up
 * first. Tapping the transaction row opens the history screen for the same card id.
 */
package com.melvitix.iap.ui.unionpay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.ToastUtils;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;

/**
 * 云闪付卡详情页
 *
 */
public class UnionPayCardDetailActivity extends IAPRootActivity implements View.OnClickListener{

    private CPSPaymentCard card;            //  支付卡
    private TextView cardNoTv;              //  支付卡卡号
    private RelativeLayout transactionLayout;
    private TextView cardStateTv;           //  支付卡状态
    /**
     * Only displayed; it comes from the intent extra and is not checked against the card.
     */
    private String mainCardNo;              //  绑定的中银通卡卡号
    private String cardId;                  //  支付卡 ID
    private TextView mainCardNoTv;          //  绑定中银通卡卡号

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_union_pay_card_detail;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("我的云闪付卡详情");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {
        initViews();                                 //  加载 View
        loadCardInfo();                              //  填充支付卡详情数据
    }

    //  载入云闪付卡信息
    private void loadCardInfo() {

        Intent intent = getIntent();
        mainCardNo = intent.getStringExtra("mainCardNo");
        cardId = intent.getStringExtra("cardId");

        try {
            card = CpApplicationController.getInstance().getPaymentCardWithId(cardId);
            if (card != null) {
                // formatWithSpaces is applied to the raw card id before display; the stored id
                // itself is unchanged.
                cardNoTv.setText(CommonUtils.formatWithSpaces(card.getCardId()));

                // Only the four states tested here get a label; any other state leaves the state
                // text as it was in the layout.
                if (card.getState() == CPSPaymentCard.CardState.INACTIVATED) { //  未激活
                    cardStateTv.setText("未激活");

                } else if (card.getState() == CPSPaymentCard.CardState.ACTIVATED) { //  已激活
                    cardStateTv.setText("已激活");

                } else if (card.getState() == CPSPaymentCard.CardState.READY) {  //  正常
                    cardStateTv.setText("正常");

                } else if (card.getState() == CPSPaymentCard.CardState.LOCKED) { //  已锁定
                    cardStateTv.setText("已锁定");

                }

                //  绑定的中银通卡卡号
                if (!TextUtils.isEmpty(mainCardNo)) {
                    mainCardNoTv.setText(mainCardNo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLongToast(this, "加载失败");
        }
    }

    private void initViews() {
        cardNoTv = (TextView) findViewById(R.id.cardno_tv);
        cardStateTv = (TextView) findViewById(R.id.cardstate_tv);

        transactionLayout = (RelativeLayout) findViewById(R.id.rl_transaction);
        transactionLayout.setOnClickListener(this);

        mainCardNoTv = (TextView) findViewById(R.id.maincardno_tv);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            // Uses the id from the intent even when the card lookup failed; the history screen
            // then runs its own lookup and shows an empty list.
            case R.id.rl_transaction:

                Intent intent = new Intent(UnionPayCardDetailActivity.this, TransactionHistoryActivity.class);
                intent.putExtra("cardId", cardId);
                ActivityUtils.startActivity(UnionPayCardDetailActivity.this, intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
