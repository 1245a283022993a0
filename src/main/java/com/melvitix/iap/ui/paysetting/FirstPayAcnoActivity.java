/*
 * Shows the user's quick-pay cards and lets them pick which card pays first. initData posts
 * request 1012 for the current user, turns the "QuickList" array into Card objects with Gson, and
 * hands them to showCards. showCards builds the list and marks the card that is currently the
 * default. Tapping a card posts request 1023 with that card's number, and the adapter moves the
 * selection only when the request succeeds, so the visible choice follows the server. The cards
 * field is shared between the load and the tap handler, which reads it by position.
 */
package com.melvitix.iap.ui.paysetting;

import android.view.View;
import android.widget.ListView;

import cn.zyt.mobile.R;

import com.melvitix.iap.adapter.CardAdapter;
import com.melvitix.iap.bean.Card;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstPayAcnoActivity extends IAPRootActivity implements View.OnClickListener {

    private ListView listView;
    private CardAdapter cardAdapter;
    /**
     * Filled by the 1012 response. setDefaultCard reads it by adapter position, so it must stay
     * the same list the adapter was built from.
     */
    private List<Card> cards;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_frist_pay_acno;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("支付设置");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("UserId", UserManager.getInstance().getUser().getUserId());
        // Entrance is always sent as an empty string.
        requestMap.put("Entrance", "");
        ApiRequest.postRequest(this, "1012", 0, requestMap, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                JSONArray cardArray = JsonUtils.getJsonArray(data, "QuickList");
                Gson gson = new Gson();
                Type cardListType = new TypeToken<List<Card>>() {
                }.getType();
                cards = gson.fromJson(cardArray.toString(), cardListType);
                showCards(cards);
            }
        }, null, maskDialog);
    }

    private void showCards(final List<Card> cards) {
        // With no cards the ListView never gets an adapter, so the screen stays as the layout
        // draws it.
        if (null == cards || 0 == cards.size()) {
            return;
        }
        listView = (ListView) findViewById(R.id.list);
        cardAdapter = new CardAdapter(this, cards, new CardAdapter.OnCardClickListener() {
            @Override
            public void onCardSelected(final int position) {
                // Taps inside the fast-double-click window are dropped, so one tap sends only one
                // 1023 request.
                if (!CommonUtils.isFastDoubleClick()) {
                    setDefaultCard(position);
                }
            }
        });
        listView.setAdapter(cardAdapter);
        // Selects every card whose PaySequence is "1", in list order. For example, with cards [A,
        // B, C] and only B marked "1", selectItem(1) runs once.
        for (int i = 0; i < cards.size(); i++) {
            if ("1".equals(cards.get(i).getPaySequence())) {
                cardAdapter.selectItem(i);
            }
        }
    }

    private void setDefaultCard(final int position) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("UserId", UserManager.getInstance().getUser().getUserId());
        requestMap.put("CardNo", cards.get(position).getCardNo());
        ApiRequest.postRequest(FirstPayAcnoActivity.this, "1023", 0, requestMap, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                // The selection changes only after the server accepts the card. On failure the old
                // selection stays and the response message is shown in a dialog.
                cardAdapter.selectItem(position);
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                DialogUtils.showMessage(FirstPayAcnoActivity.this, data.optString(ApiRequest.respMsgKey));
            }
        }, maskDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(FirstPayAcnoActivity.this);
                }
                break;
        }

    }

}
