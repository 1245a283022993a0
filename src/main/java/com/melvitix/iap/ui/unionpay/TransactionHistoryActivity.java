/*
 * Lists the successful transactions of one payment card, chosen by the id in the launching intent.
 * loadTransactions looks the card up through the shared controller, keeps only entries in the
 * COMPLETED_SUCCESS state and hands them to showTransactions, which binds them to the list.
 * initViews must run first because showTransactions writes to the list view.
 */
package com.melvitix.iap.ui.unionpay;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.zyt.mobile.R;

import com.melvitix.iap.adapter.TransactionAdapter;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;
import com.gieseckedevrient.android.hceclient.CPSPaymentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 *
 */
public class TransactionHistoryActivity extends IAPRootActivity implements View.OnClickListener {

    private ListView listView;
    private TransactionAdapter adapter;
    private List<CPSPaymentTransaction> transactions;
    private CPSPaymentCard card;
    private String cardId;                          //  卡 ID
    /**
     * Holds the filtered records given to the adapter; it is cleared on each load so a reload does
     * not duplicate rows.
     */
    private List<CPSPaymentTransaction> successfulTransactions = new ArrayList<>();

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_transaction_history;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("交易记录查询");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {
        initViews();                 //  加载View
        loadTransactions();
    }

    //  加载支付卡交易记录
    private void loadTransactions() {

        Intent intent = getIntent();
        cardId = intent.getStringExtra("cardId");
        if (cardId == null) { return; }

        try {
            //  清空已有记录
            if (successfulTransactions != null) {
                successfulTransactions.clear();
            }

            card = CpApplicationController.getInstance().getPaymentCardWithId(cardId);
            if (card != null && card.isObjectValid()) {
                transactions = (List<CPSPaymentTransaction>) card.getPaymentTransactions();

                //  只显示支付成功的交易记录
                for (CPSPaymentTransaction transaction : transactions) {
                    // Every other transaction state is skipped, so failed or pending payments
                    // never reach the adapter.
                    if (CPSPaymentTransaction.TransactionState.COMPLETED_SUCCESS == transaction.getState()) {
                        successfulTransactions.add(transaction);
                    }
                }

                showTransactions(successfulTransactions);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "交易记录加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
    }

    //  显示交易记录
    public void showTransactions(List<CPSPaymentTransaction> transactions) {
        if (transactions == null || transactions.size() == 0) {            //  没有交易记录
            return;
        }
        adapter = new TransactionAdapter(TransactionHistoryActivity.this, transactions);
        listView.setAdapter(adapter);
    }

    //  点击事件
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
        }
    }
}
