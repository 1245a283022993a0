/*
 * A non-cancelable, bottom-anchored dialog that reports a scan-code payment result. The success
 * layout shows by default, and the failure layout replaces it only if markFailed was called before
 * the view was created. When a card is set, a hint sentence states the card kind and the amount
 * paid, and notes any discount. The finish button posts an event and closes the host activity. The
 * detail button opens TransDetailActivity for this card and bill.
 */
package com.melvitix.iap.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.singleton.SingletonAccessor;
import com.melvitix.iap.ui.paycode.TransDetailActivity;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class QrCodePayResultDialogFragment extends DialogFragment implements View.OnClickListener {

    ScanCodeBill bill;
    String message;
    String detail;
    private Benefit benefit;
    private ScanCodeBill.CardListBean card;
    private TextView hintView;
    private LinearLayout successLayout;
    private LinearLayout failLayout;
    private boolean failed;

    public QrCodePayResultDialogFragment() {
    }

    /**
     * Does nothing unless card and bill are both set.
     */
    private void openTransDetail() {
        // The detail screen needs both the card's fields and the bill's serial number, so nothing
        // opens without them.
        if (card == null || bill == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), TransDetailActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("cardno", card.getCardNo());
        intent.putExtra("cardtype", card.getCardType());
        intent.putExtra("cardmode", card.getCardMode());
        intent.putExtra("billno", bill.getTransSerialNo());
        ActivityUtils.startActivity(getActivity(), intent);
    }

    public void setBenefit(Benefit benefit) {
        this.benefit = benefit;
    }

    public void setCard(ScanCodeBill.CardListBean card) {
        this.card = card;
    }

    public void setBill(ScanCodeBill bill) {
        this.bill = bill;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Only read in onViewCreated, so this must be called before the dialog is shown.
     */
    public void markFailed() {
        failed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses the dialog, then posts the singleton instance on the default EventBus so
            // subscribers to its type are notified, then finishes the hosting activity.
            case R.id.tv_finish: {
                dismiss();
                EventBus.getDefault().post(SingletonAccessor.getInstance());
                getActivity().finish();
                break;
            }
            case R.id.tv_detail: {
                openTransDetail();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*设置样式*/
        setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside touches do not close the dialog, so the buttons are the only
        // way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_scancode_result, container, false);
        return view;
    }

    @Override
    public void onStart() {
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
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        view.findViewById(R.id.tv_detail).setOnClickListener(this);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        successLayout = (LinearLayout) view.findViewById(R.id.sucess_ll);
        failLayout = (LinearLayout) view.findViewById(R.id.fail_ll);

        if(failed) {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }

        // The bill must also be set whenever a card is set. With a benefit whose OffstAmt is
        // non-empty, the paid figure is amount minus discount: amount "50" and OffstAmt "5" give
        // formatAmount(45.0), followed by the discount of 5. An empty OffstAmt falls back to the
        // full bill amount.
        if (card != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("已成功使用");
            if (card.getCardType() != null && card.getCardType().equals("1")) {
                builder.append("中银通虚拟卡");
            } else {
                builder.append("中银通卡");
            }
            builder.append("付款");
            if (benefit != null && !TextUtils.isEmpty(benefit.getOffstAmt())) {
                builder.append(CommonUtils.formatAmount(new BigDecimal(bill.getAmount()).subtract(new BigDecimal(benefit.getOffstAmt())).doubleValue()));
                builder.append("元");
                builder.append(",其中优惠折扣");
                builder.append(benefit.getOffstAmt());
                builder.append("元");
            } else {
                builder.append(bill.getAmount());
                builder.append("元");
            }
            hintView.setText(builder.toString());
        }
    }
}
