/*
 * Lets the user report a card as lost. The card number can come from JSON in the "card" intent
 * extra, be typed, or be picked from a list fetched from the server. The user also enters an ID
 * number, and both are submitted with the user id. initData must run initViews before
 * initCardFromIntent, because the latter writes into the card field. Whenever the field shows a
 * masked number, cardNo holds the full one, and submitUnbind chooses between cardNo and the typed
 * digits. On success the screen posts a CardBindEvent and closes.
 */
package com.melvitix.iap.ui.cardservice;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;
import com.melvitix.iap.singleton.CardBindEvent;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.XEditText;
import com.melvitix.iap.view.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lvfq.pickerview.c.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardGuaShiActivity extends IAPRootActivity implements View.OnClickListener {

    /**
     * Sent as IdType. It keeps the value set in the constructor, because nothing in this class
     * reassigns it.
     */
    private String idType; // 证件类型
    /**
     * Replaced on every picker fetch. Entry i matches entry i of encryptedCardNos, and the picker
     * position relies on that.
     */
    private List<Card> cards; // 卡信息集合
    /**
     * Full card number, sent instead of the field text when the field shows a masked value. It is
     * null until the intent extra or a picker selection sets it.
     */
    private String cardNo; // 卡号
    private ArrayList<String> encryptedCardNos; // 卡号选择器中的加密卡号
    private ArrayList<String> idTypes; // 证件类型集合
    private Button submitButton;
    private XEditText cardNoEdit;
    private XEditText idNoEdit;
    private TextWatcher textWatcher;

    public CardGuaShiActivity() {
        cards = new ArrayList<>();
        encryptedCardNos = new ArrayList<>();
        idType = "10";
    }

    /**
     * Without the extra, the field and cardNo are left unchanged. With it, the field shows the
     * maskSensitive form while cardNo keeps the full number for the request.
     */
    private void initCardFromIntent() {
        String from = getIntent().getStringExtra("card");
        if (from != null) {
            Gson gson = new Gson();
            Card card = gson.fromJson(from, Card.class);
            cardNoEdit.setTextToSeparate(CommonUtils.maskSensitive(card.getCardNo()));
            cardNo = card.getCardNo();
        }
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        cardNoEdit = (XEditText) findViewById(R.id.et_cardno);
        idNoEdit = (XEditText) findViewById(R.id.et_idno);

        findViewById(R.id.iv_cardno).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        cardNoEdit.setSeparator(" ");
        // The group sizes add up to 25 characters, split by the space separator set above.
        cardNoEdit.setPattern(new int[]{4, 4, 4, 4, 4, 4, 1});

        idTypes = new ArrayList<>();
        idTypes.add("身份证");

        // One watcher serves both fields, so editing either one re-checks both before the submit
        // button's look and clickability are updated.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The card is checked on the displayed text and the ID on its text without
                // separators. Both must pass to enable the button.
                if (CommonUtils.isBankCardValid(cardNoEdit.getText().toString().trim())
                        && CardNoValidator.isIdCardValid(idNoEdit.getNonSeparatorText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                }
            }
        };
        cardNoEdit.addTextChangedListener(textWatcher);
        idNoEdit.addTextChangedListener(textWatcher);
    }

    /**
     * 提交挂失
     *
     */
    private void submitUnbind() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        // A '*' in the field means a masked number is on screen, so the full number kept in cardNo
        // is sent. Otherwise the typed digits are sent with separators removed, e.g. "6222 0000
        // 1111" becomes "622200001111".
        if (cardNoEdit.getText().toString().contains("*")){
            params.put("CardNo", cardNo);
        }else{
            params.put("CardNo", cardNoEdit.getNonSeparatorText().trim().toString());
        }
        params.put("IdType", idType);
        params.put("IdCode", idNoEdit.getText().toString());

        // The mask dialog is shown before the request starts and is handed to postRequest along
        // with the callback.
        maskDialog.show();
        ApiRequest.postRequest(this, "1024", 0,
                params, new JsonCallback() {
                    @Override
                    public void execute(JSONObject data) {
                        ToastUtils.showLongToast(CardGuaShiActivity.this, "卡挂失成功");
                        // EventBus subscribers are notified through the shared CardBindEvent
                        // instance before the screen closes.
                        EventBus.getDefault().post(CardBindEvent.getInstance());
                        finishWithAnimation();
                    }
                }, null, maskDialog);
    }

    private void showCardPicker() {
        // Rapid repeated taps are ignored, so overlapping fetches are not started.
        if (!CommonUtils.isFastDoubleClick()) {

            Map<String, String> params = new HashMap<>();
            params.put("UserId", UserManager.getInstance().getUser().getUserId());
            params.put("Entrance", "");
            maskDialog.show();
            ApiRequest.postRequest(this, "1012", 0, params, new JsonCallback() {
                @Override
                public void execute(JSONObject data) {
                    JSONArray array = JsonUtils.getJsonArray(data, "QuickList");

                    Gson gson = new Gson();
                    cards = gson.fromJson(array.toString(), new TypeToken<List<Card>>() {
                    }.getType());

                    // Cleared before refilling, so entries from an earlier fetch do not shift the
                    // positions reported back by the selection callback.
                    encryptedCardNos.clear();

                    for (Card card : cards) {
                        encryptedCardNos.add(card.getEncryptCardNo());
                    }

                    a_2.a(CardGuaShiActivity.this, encryptedCardNos, new a_2.a_3() {
                        @Override
                        public void onClick(View v, int position) {
                            // Spaces are stripped so that setTextToSeparate can reapply the
                            // field's own grouping. cardNo takes the full number of the card at
                            // the same position in cards.
                            String encryptCardNo = encryptedCardNos.get(position).replace(" ", "");
                            cardNoEdit.setTextToSeparate(encryptCardNo);
                            cardNo = cards.get(position).getCardNo();
                        }
                    });

                }
            }, null, maskDialog);

        }
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_card_guashi;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().showLeftDrawable();
        // Registering this activity for the title bar's left drawable is what routes its taps to
        // the iv_left case in onClick.
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("卡片挂失");
    }

    @Override
    protected void initData() {
        initViews();
        initCardFromIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cardno:
                showCardPicker();
                break;

            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.btn_submit:
                // Submission proceeds only when this is not a rapid repeat tap and the card check
                // (given both the field and cardNo) and the ID check both pass.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (new FormValidator.Builder(this).checkCard(cardNoEdit, cardNo)
                            .checkIdCard(idNoEdit)
                            .build().isValid()) {
                        submitUnbind();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
