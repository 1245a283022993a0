/*
 * Lets the user choose between binding a physical card, which is handed off to CPJump's
 * "CardBinding" web app, and applying for a virtual card in CardXuniApplyActivity. The card list
 * arrives as JSON in the "list" extra and is parsed once in initData. The virtual option opens
 * only when that list is null or empty.
 */
package com.melvitix.iap.ui.cardmanager;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

import com.melvitix.framework.plugins.CPJump;
import com.melvitix.iap.bean.Card;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.cardservice.CardXuniApplyActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CardAddActivity extends IAPRootActivity implements View.OnClickListener {
    private LinearLayout realCardLayout, virtualCardLayout;
    private ArrayList<Card> cards;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cardmanager_add;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("卡管家");
    }

    @Override
    protected void initData() {
        realCardLayout = (LinearLayout) findViewById(R.id.ll_shiti);
        virtualCardLayout = (LinearLayout) findViewById(R.id.ll_xuni);
        realCardLayout.setOnClickListener(this);
        virtualCardLayout.setOnClickListener(this);
        // If the extra is missing, Gson returns null for the null string, and onClick treats that
        // the same as an empty list.
        String list = getIntent().getStringExtra("list");
        cards = new Gson().fromJson(list, new TypeToken<List<Card>>() {
        }.getType());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shiti:
                bindRealCard();
                break;
            case R.id.ll_xuni:
                //先判断是否已申领中银通虚拟卡 限领一张
                if (cards != null && cards.size() > 0) {
                    DialogUtils.showMessage(getRootActivity(), "您只能申领一张中银通虚拟卡");
                } else {
                    ActivityUtils.startActivity(this, new Intent(this, CardXuniApplyActivity.class));
                }
                break;
            // The title bar's back icon lands here because initTitleBar registers this activity as
            // its click listener.
            case R.id.iv_left:
                finishWithAnimation();
                break;
        }
    }

    private void bindRealCard() {
        CPJump.askWebAppInfo(this, "CardBinding");
    }

}
