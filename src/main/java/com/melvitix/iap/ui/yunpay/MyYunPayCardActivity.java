/*
 * Lists the user's cards under two tabs, grouping them by CardType "0" and "1". loadCards fetches
 * the list (1012), splits it into two lists with any card whose PaySequence is "1" moved to the
 * front, then checks the first tab. Checking a tab fires the group listener, which sets currentTab
 * and calls refreshCardList to rebuild the rows on the main thread. Row buttons unbind a card
 * after a PIN dialog (1034), set the default card (1023) or call reportLostCard, whose body is
 * empty. After unbinding or setting the default, the tab check is cleared before reloading, so
 * checking the first tab fires the listener again.
 */
package com.melvitix.iap.ui.yunpay;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PinDialog;
import com.melvitix.iap.ui.IAPRootActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的中银通云闪付卡列表
 */
public class MyYunPayCardActivity extends IAPRootActivity implements View.OnClickListener {

    /**
     * Row containers for the two tabs; refreshCardList empties both and fills only the one for
     * currentTab.
     */
    private LinearLayout physicalCardContainer;
    private LinearLayout virtualCardContainer;
    /**
     * Filled by loadCards and read by refreshCardList; both lists are created in initData before
     * the first load.
     */
    private ArrayList<Card> physicalCards;
    private ArrayList<Card> virtualCards;
    private RadioGroup tabGroup;
    private RadioButton physicalTab;
    private RadioButton virtualTab;
    /**
     * Kept so that a successful unbind or onDestroy can dismiss it.
     */
    private PinDialog pinDialog;

    /**
     * 当前实体卡0，虚拟卡1
     */
    private int currentTab = 0;
    /**
     * Built during field initialisation, which runs on the main thread, so refreshCardList posts
     * its view work to the main thread.
     */
    private Handler handler = new Handler();

    /**
     * 解绑中银通卡
     */
    private void unbindCard(final String cardNo) {
        // The request is sent only from the dialog's confirm callback; cancel does nothing and
        // leaves the dialog to close by itself.
        pinDialog = new PinDialog(MyYunPayCardActivity.this, new PinDialog.PasswordCallback() {

            @Override
            public void confirm(String pin) {
                Map<String, String> params = new HashMap<>();
                params.put("UserId", "001");
                params.put("CardNo", cardNo);
                // The PIN typed in the dialog is sent as the "Pin" value.
                params.put("Pin", pin);

                // Null is passed for both trailing arguments, so no mask dialog is shown during
                // this call.
                ApiRequest.postRequest(MyYunPayCardActivity.this,
                        "1034",
                        Integer.valueOf(0),
                        params,
                        new JsonCallback() {

                            @Override
                            public void execute(JSONObject data) {
                                // Shows the server's message, read under ApiRequest.respMsgKey,
                                // then reloads the list.
                                DialogUtils.showMessage(MyYunPayCardActivity.this, data.optString(ApiRequest.respMsgKey));
                                tabGroup.clearCheck();
                                loadCards();
                                // The dialog is dismissed only after a successful reply, and the
                                // field is cleared so onDestroy will not dismiss it again.
                                if (null != pinDialog) {
                                    pinDialog.dismiss();
                                    pinDialog = null;
                                }
                            }
                        },
                        null, null);
            }

            @Override
            public void cancel() {
            }
        });

        pinDialog.setTitle("确认解绑");
        pinDialog.setMessage("请输入卡密码");
        pinDialog.show();
    }

    /**
     * 设置默认卡
     */
    private void setDefaultCard(String cardNo) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", "001");
        params.put("CardNo", cardNo);
        maskDialog.show();
        ApiRequest.postRequest(this, "1023", Integer.valueOf(0), params, new JsonCallback() {

            @Override
            public void execute(JSONObject data) {
                // Clearing the check first means the setChecked call in loadCards fires the tab
                // listener even if the first tab was already checked.
                tabGroup.clearCheck();
                loadCards();
            }
        }, null, maskDialog);

    }

    /**
     * 列表项目点击逻辑，目前没用
     */
    private void onCardItemClick(String cardNo) {
    }

    /**
     * Reloads both lists from request 1012 and always returns the screen to the first tab.
     */
    private void loadCards() {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", "001");
        params.put("Entrance", "");
        maskDialog.show();
        ApiRequest.postRequest(this, "1012", Integer.valueOf(0), params, new JsonCallback() {

            @Override
            public void execute(JSONObject data) {
                // The "QuickList" array is parsed into Card objects with Gson.
                JSONArray json = JsonUtils.getJsonArray(data, "QuickList");
                Gson gson = new Gson();
                List<Card> cardList = gson.fromJson(json.toString(), new TypeToken<List<Card>>() {
                }.getType());
                // Both lists are emptied before refilling, so a reload replaces the old cards
                // rather than adding to them.
                if (null != virtualCards)
                    virtualCards.clear();
                if (null != physicalCards)
                    physicalCards.clear();

                // Cards whose CardType is null or anything other than "0" or "1" are dropped.
                for (Card card : cardList) {
                    if (null != card.getCardType()) {
                        if (card.getCardType().equals("0")) {
                            // A card with PaySequence "1" goes to index 0; for example [A, B(seq
                            // 1), C] becomes [B, A, C], and if several have "1" the last one read
                            // ends up first.
                            if (null != card.getPaySequence() && card.getPaySequence().equals("1")) {
                                physicalCards.add(0, card);
                            } else {
                                physicalCards.add(card);
                            }
                        } else if (card.getCardType().equals("1")) {
                            if (null != card.getPaySequence() && card.getPaySequence().equals("1")) {
                                virtualCards.add(0, card);
                            } else {
                                virtualCards.add(card);
                            }
                        }
                    }
                }

                // Checking the first tab fires the group listener, which sets currentTab to 0 and
                // rebuilds the rows.
                physicalTab.setChecked(true);
            }
        }, null, maskDialog);
    }

    /**
     * 挂失
     */
    private void reportLostCard(final String cardNo) {

    }

    /**
     * 刷新卡列表
     */
    private void refreshCardList() {
        // The rebuild is posted to the main-thread handler, so it runs after the current callback
        // returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Both containers are emptied before the rows for currentTab are added.
                physicalCardContainer.removeAllViews();
                virtualCardContainer.removeAllViews();
                switch (currentTab) {
                    case 0:
                        // One row is inflated for each card in the first list, in list order, so
                        // the default card shows first.
                        for (int i = 0; i < physicalCards.size(); i++) {
                            final Card card = physicalCards.get(i);
                            LinearLayout cardItem = (LinearLayout) View.inflate(
                                    MyYunPayCardActivity.this,
                                    R.layout.item_my_yunpay_card,
                                    null);
                            TextView name = (TextView) cardItem
                                    .findViewById(R.id.tv_cardname);
                            TextView cardNo = (TextView) cardItem
                                    .findViewById(R.id.tv_cardno);
                            TextView textview1 = (TextView) cardItem
                                    .findViewById(R.id.tv1);
                            TextView textview2 = (TextView) cardItem
                                    .findViewById(R.id.tv2);
                            TextView textview3 = (TextView) cardItem
                                    .findViewById(R.id.tv3);
                            TextView textViewDefault = (TextView) cardItem.findViewById(R.id.tv_default);
                            LinearLayout linearLayoutCard = (LinearLayout) cardItem.findViewById(R.id.ll_card);

                            // The row shows the value from getEncryptCardNo, while the action
                            // views are tagged with getCardNo for the requests.
                            cardNo.setText(card.getEncryptCardNo());
                            if (null != card.getQuickFlag() && card.getQuickFlag().equals("1")) {
                            }
                            // The default label is made visible only for PaySequence "1";
                            // otherwise it keeps its layout visibility.
                            if (null != card.getPaySequence() && card.getPaySequence().equals("1")) {
                                textViewDefault.setVisibility(View.VISIBLE);
                            }

                            linearLayoutCard.setOnClickListener(MyYunPayCardActivity.this);
                            // The card number is stored as each action view's tag, and the click
                            // listeners read it back from the clicked view.
                            textview1.setTag(card.getCardNo());
                            textview2.setTag(card.getCardNo());
                            textview3.setTag(card.getCardNo());
                            // CardMode "0" gets three actions: report lost, unbind and set
                            // default. Any other value, including null, gets only unbind and set
                            // default.
                            if (null != card.getCardMode() && card.getCardMode().equals("0")) {
                                name.setText("中银通记名卡");

                                textview1.setText("挂失");
                                textview2.setText("解绑");
                                textview3.setText("设置默认卡");

                                textview1.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        reportLostCard((String) v.getTag());
                                    }
                                });

                                textview2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        unbindCard((String) v.getTag());
                                    }
                                });

                                textview3.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        setDefaultCard((String) v.getTag());
                                    }
                                });
                            } else {
                                name.setText("中银通非记名卡");

                                // INVISIBLE hides the third action but keeps its space in the row.
                                textview3.setVisibility(View.INVISIBLE);
                                textview1.setText("解绑");
                                textview2.setText("设置默认卡");

                                textview1.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        unbindCard((String) v.getTag());
                                    }
                                });

                                textview2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        setDefaultCard((String) v.getTag());
                                    }
                                });
                            }

                            physicalCardContainer.addView(cardItem);
                        }
                        // Only the first tab's container is shown.
                        physicalCardContainer.setVisibility(View.VISIBLE);
                        virtualCardContainer.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Rows for the second list get two actions, report lost and set default,
                        // with no unbind.
                        for (int i = 0; i < virtualCards.size(); i++) {
                            final Card card = virtualCards.get(i);
                            LinearLayout cardItem = (LinearLayout) View.inflate(
                                    MyYunPayCardActivity.this,
                                    R.layout.item_my_yunpay_card,
                                    null);
                            TextView name = (TextView) cardItem
                                    .findViewById(R.id.tv_cardname);
                            TextView cardNo = (TextView) cardItem
                                    .findViewById(R.id.tv_cardno);
                            TextView textview1 = (TextView) cardItem
                                    .findViewById(R.id.tv1);
                            TextView textview2 = (TextView) cardItem
                                    .findViewById(R.id.tv2);
                            TextView textViewDefault = (TextView) cardItem.findViewById(R.id.tv_default);
                            LinearLayout linearLayoutCard = (LinearLayout) cardItem.findViewById(R.id.ll_card);

                            cardNo.setText(card.getEncryptCardNo());
                            name.setText("中银通云闪付卡");
                            if (null != card.getQuickFlag() && card.getQuickFlag().equals("1")) {
                            }
                            if (null != card.getPaySequence() && card.getPaySequence().equals("1")) {
                                textViewDefault.setVisibility(View.VISIBLE);
                            }

                            textview1.setTag(card.getCardNo());
                            textview2.setTag(card.getCardNo());

                            textview1.setText("挂失");
                            textview2.setText("设置默认卡");

                            textview1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    reportLostCard((String) v.getTag());
                                }
                            });

                            textview2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    setDefaultCard((String) v.getTag());
                                }
                            });
                            linearLayoutCard.setOnClickListener(MyYunPayCardActivity.this);
                            virtualCardContainer.addView(cardItem);
                        }
                        // Only the second tab's container is shown.
                        physicalCardContainer.setVisibility(View.GONE);
                        virtualCardContainer.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_yunpay_card;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().hideRightButton();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("我的中银通云闪付卡");
    }

    @Override
    protected void initData() {
        physicalCardContainer = (LinearLayout) findViewById(R.id.ll_shiti);
        virtualCardContainer = (LinearLayout) findViewById(R.id.ll_xuni);
        // The lists must exist before loadCards runs, because its callback adds to them without
        // creating them.
        physicalCards = new ArrayList<>();
        virtualCards = new ArrayList<>();


        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        physicalTab = (RadioButton) findViewById(R.id.rb_shiti);
        virtualTab = (RadioButton) findViewById(R.id.rb_xuni);

        //改变tab的切换
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports an id of -1, which matches no case, so currentTab keeps its
                // value while the rows are still rebuilt.
                switch (checkedId) {
                    //实体云闪付卡
                    case R.id.rb_shiti:
                        currentTab = 0;
                        break;
                    //虚拟云闪付卡
                    case R.id.rb_xuni:
                        currentTab = 1;
                        break;
                }
                refreshCardList();
            }
        });
        // The first load runs after the listener is set, so the tab check in its callback triggers
        // the first rebuild.
        loadCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Card rows share this handler and pass their view tag to onCardItemClick, whose body
            // is empty.
            case R.id.ll_card:
                onCardItemClick((String) v.getTag());
                break;
            case R.id.iv_left:
                finishWithAnimation();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a PIN dialog still open when the screen closes.
        if (null != pinDialog) {
            pinDialog.dismiss();
            pinDialog = null;
        }
    }
}
