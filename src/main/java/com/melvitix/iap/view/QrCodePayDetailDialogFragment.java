/*
 * A bottom-anchored confirmation dialog for a scanned-code bill that shows the merchant, the
 * chosen card and the amount due, with or without a discount. The caller must set the bill and
 * card before the view is created, because onViewCreated reads the bill's card list and
 * selectedCard without null checks. Picking another card in the picker clears the current benefit,
 * requests a new one (request "1203") and redraws the amounts through updateAmountDisplay. Submit
 * does not pay here: it calls the LoadCallback's onRefresh and dismisses.
 */
package com.melvitix.iap.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Benefit;
import com.melvitix.iap.bean.ScanCodeBill;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.listener.LoadCallback;
import com.melvitix.iap.ui.IAPRootActivity;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QrCodePayDetailDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView billTextView;
    private TextView cardNoView;
    private TextView benefitView;
    private TextView oldAmountView;
    private TextView amountView;
    private LinearLayout benefitLayout;
    private ArrayList<String> cardItems = new ArrayList<>();

    private ScanCodeBill.CardListBean selectedCard;
    private ScanCodeBill  bill;
    private Benefit benefit;
    private String remark;
    private LoadCallback callback;

    public QrCodePayDetailDialogFragment() {
    }

    /**
     * Uses the virtual-card label when the card type is "1" and the plain card label otherwise,
     * then appends the last four digits in parentheses, e.g. "...(1234)". A card number shorter
     * than four characters makes substring throw.
     */
    private void showCardLabel(ScanCodeBill.CardListBean card) {
        StringBuilder builder = new StringBuilder();
        if (card.getCardType() != null && card.getCardType().equals("1")) {
            builder.append("中银通虚拟卡");
        } else {
            builder.append("中银通卡");
        }
        String cardNo = card.getCardNo();
        int len = cardNo.length();
        builder.append("(" + cardNo.substring(len - 4, len) + ")");
        cardNoView.setText(builder.toString());
    }

    /**
     * The dialog is hidden while the picker is open. Both picker listeners show it again. Only the
     * second listener uses the picked index, mapping it straight into bill.getCardList(). That
     * works because onViewCreated built cardItems from the same list in the same order.
     */
    private void showCardPicker() {
        getDialog().hide();
        com.lvfq.pickerview.c.a_2.a(getContext(), cardItems, new com.lvfq.pickerview.c.a_2.a_3() {
            @Override
            public void onClick(View v, int which) {
                QrCodePayDetailDialogFragment.this.getDialog().show();
            }
        }, new com.lvfq.pickerview.c.a_2.a_3() {
            @Override
            public void onClick(View v, int which) {
                QrCodePayDetailDialogFragment.this.getDialog().show();
                selectedCard = bill.getCardList().get(which);
                showCardLabel(selectedCard);
                requestBenefit();
            }
        });
    }

    /**
     * Benefit is cleared first, so a failed request leaves updateAmountDisplay showing the full
     * amount. The card number is sent only once a card is selected. The mask dialog stays up until
     * one of the two callbacks hides it. On success the whole response JSON is mapped onto Benefit
     * by Gson. On failure the response's RespMsg is shown.
     */
    private void requestBenefit() {
        benefit = null;
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("TransSerialNo", bill.getTransSerialNo());
        params.put("ReceiptMerName", bill.getReceiptMerName());
        params.put("CurrencyCode", bill.getCurrencyCode());
        params.put("Amount", bill.getAmount());
        if (selectedCard != null) {
            params.put("CardNo", selectedCard.getCardNo());
        }
        params.put("DeviceType", "1");
        ((IAPRootActivity) (getActivity())).showMaskDialog();
        ApiRequest.postRequest(getActivity(), "1203", getActivity(), params, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                ((IAPRootActivity) (getActivity())).hideMaskDialog();
                benefit = (new Gson()).fromJson(data.toString(), Benefit.class);
                updateAmountDisplay();
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                ((IAPRootActivity) (getActivity())).hideMaskDialog();
                updateAmountDisplay();
                String respmsg = JsonUtils.optString(data, "RespMsg");
                DialogUtils.showMessage(getActivity().getApplication(), respmsg);
            }
        }, null);
    }

    /**
     * There are three cases. With no benefit, or with a discount equal to zero, the plain amount
     * is shown and the discount row is hidden. Otherwise the old amount is shown struck through,
     * and amount minus OffstAmt is shown as the new price. compareTo is used rather than equals so
     * that "0.00" also counts as zero, since BigDecimal.equals is scale-sensitive. Example: amount
     * "50.00" and OffstAmt "5" give 45.00, which is passed to formatAmount as a double. A
     * non-numeric string makes the BigDecimal constructor throw.
     */
    private void updateAmountDisplay() {
        if (benefit == null) {
            oldAmountView.setVisibility(View.GONE);
            amountView.setText(bill.getAmount() + "元");
            benefitView.setText("");
            benefitLayout.setVisibility(View.GONE);
        } else {
            String offstAmt = benefit.getOffstAmt();
            String desc = benefit.getDesc();
            BigDecimal toBePaid = new BigDecimal(bill.getAmount());    // 待支付的总额
            BigDecimal discount = new BigDecimal(offstAmt); // 可优惠的总额
            if (discount.compareTo(new BigDecimal("0")) == 0) {
                oldAmountView.setVisibility(View.GONE);
                amountView.setText(bill.getAmount() + "元");
                benefitView.setText("");
                benefitLayout.setVisibility(View.GONE);
            } else {
                oldAmountView.setVisibility(View.VISIBLE);
                String newPrice = CommonUtils.formatAmount(toBePaid.subtract(discount).doubleValue());
                oldAmountView.setText(bill.getAmount() + "元");
                amountView.setText(newPrice + "元");
                benefitView.setText(desc);
                benefitLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These setters only take effect when called before the view is created, because onViewCreated
     * reads bill, selectedCard and benefit once.
     */
    public void setBenefit(Benefit benefit) {
        this.benefit = benefit;
    }

    public void setCard(ScanCodeBill.CardListBean card) {
        this.selectedCard = card;
    }

    public void setBill(ScanCodeBill bill) {
        this.bill = bill;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.iv_cardno:
                showCardPicker();
                break;
            // The isFastDoubleClick guard keeps a quick second tap from calling onRefresh twice.
            case R.id.btn_submit: {
                if (!CommonUtils.isFastDoubleClick()) {
                    callback.onRefresh();
                    dismiss();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*设置样式*/
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_scancode_detail, container, false);
        return view;
    }

    @Override
    public void onStart() {
        // Runs in onStart because the dialog window exists by then. It sets the window to the full
        // screen width, keeps its current height, pins it to the bottom and gives it a slide
        // animation.
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setWindowAnimations(R.style.exist_menu_animstyle);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        billTextView = (TextView) view.findViewById(R.id.tv_bill);
        cardNoView = (TextView) view.findViewById(R.id.tv_cardno);
        benefitView = (TextView) view.findViewById(R.id.tv_benefit);
        oldAmountView = (TextView) view.findViewById(R.id.tv_oldAmount);
        amountView = (TextView) view.findViewById(R.id.tv_amount);
        benefitLayout = (LinearLayout) view.findViewById(R.id.ll_benefit);
        // Strike-through is added to the paint's existing flags, which are kept.
        oldAmountView.getPaint().setFlags(oldAmountView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_cardno).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        // Masked numbers are added in card-list order, so the index the picker returns is also the
        // index into bill.getCardList().
        if(cardItems != null) {
            cardItems.clear();
            for (ScanCodeBill.CardListBean card : bill.getCardList()) {
                cardItems.add(CommonUtils.maskSensitive(card.getCardNo()));
            }
        }
        // The first display uses whatever benefit the caller preset, and no request is made here.
        showCardLabel(selectedCard);
        billTextView.setText(bill.getReceiptMerName());
        updateAmountDisplay();
    }

}
