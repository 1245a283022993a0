/*
 * Shows a bottom-anchored sheet that confirms a scanned pay-code order: merchant, card label,
 * payable amount and, when a discount is present, the struck-through original amount and the
 * discount message. The page hands in card, bill and callback through setters before showing.
 * onViewCreated reads them and closes the dialog at once if bill is null. The confirmed flag links
 * onClick and onDismiss. Submit sets it before dismissing, so the dismissal only calls onRefresh.
 * Every other way of closing leaves it false, and onDismiss then calls onLoadMore.
 */
package com.melvitix.iap.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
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

import com.melvitix.iap.bean.PayCodeBill;
import com.melvitix.iap.bean.PayCodeCard;
import com.melvitix.iap.listener.LoadCallback;
import com.melvitix.iap.util.CommonUtils;

/**
 * 付款码被扫后的订单确认框（底部弹出）：商户、付款卡、金额及优惠。
 * 确认付款时回调 callback.onRefresh()（由页面验证密码/指纹）；返回关闭时回调 callback.onLoadMore()（页面刷新付款码）。
 * 显示前须先 setCallback、setCard、setBill。
 */
public class PayCodeDetailDialogFragment extends DialogFragment implements View.OnClickListener {

	private PayCodeCard card;
	private PayCodeBill bill;
	private LoadCallback callback;
	/**
	 * Set only by the submit button and never cleared. onDismiss reads it to tell a confirmed
	 * payment from an abandoned one.
	 */
	private boolean confirmed;

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	public void setCard(PayCodeCard card) {
		this.card = card;
	}

	public void setBill(PayCodeBill bill) {
		this.bill = bill;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the dialog title. Theme 0 keeps the default theme for that style.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_scancode_detail, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Stretches the window to the full display width and keeps its current height. This is
		// done in onStart, once the dialog window exists.
		window.setLayout(dm.widthPixels, window.getAttributes().height);
		window.setWindowAnimations(R.style.exist_menu_animstyle);
		// The gravity and the animation style together make the sheet rise from the bottom of the
		// screen.
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no bill there is nothing to show. Because confirmed is still false, this
		// self-dismissal also reaches onLoadMore in onDismiss when a callback is set.
		if (bill == null) {
			dismissAllowingStateLoss();
			return;
		}
		TextView billTextView = (TextView) view.findViewById(R.id.tv_bill);
		TextView cardNoView = (TextView) view.findViewById(R.id.tv_cardno);
		TextView benefitView = (TextView) view.findViewById(R.id.tv_benefit);
		TextView oldAmountView = (TextView) view.findViewById(R.id.tv_oldAmount);
		TextView amountView = (TextView) view.findViewById(R.id.tv_amount);
		LinearLayout benefitLayout = (LinearLayout) view.findViewById(R.id.ll_benefit);
		// ORs in the strike-through flag, so the paint's other flags stay as they are.
		oldAmountView.getPaint().setFlags(oldAmountView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		view.findViewById(R.id.btn_submit).setOnClickListener(this);
		// 付款码的付款卡由页面选定，这里不可更换
		view.findViewById(R.id.iv_cardno).setVisibility(View.GONE);

		billTextView.setText(bill.getMerchantName());
		cardNoView.setText(cardLabel(card));
		// Amounts are shown as given with the 元 suffix appended. No formatting or rounding is done
		// here.
		amountView.setText(bill.getPayAmount() + "元");
		// The discount row needs both strings non-empty and a discount that parses to a nonzero
		// number. "0.00" hides the row, and so does any text that cannot be parsed.
		boolean hasDiscount = !TextUtils.isEmpty(bill.getDiscountAmount())
				&& !TextUtils.isEmpty(bill.getOldAmount())
				&& !isZero(bill.getDiscountAmount());
		if (hasDiscount) {
			oldAmountView.setVisibility(View.VISIBLE);
			oldAmountView.setText(bill.getOldAmount() + "元");
			benefitView.setText(bill.getDiscountMessage());
			benefitLayout.setVisibility(View.VISIBLE);
		} else {
			oldAmountView.setVisibility(View.GONE);
			benefitView.setText("");
			benefitLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses BigDecimal.signum, so "0", "0.0" and "-0.00" all count as zero.
	 */
	private static boolean isZero(String amount) {
		try {
			return new java.math.BigDecimal(amount).signum() == 0;
		} catch (NumberFormatException e) {
			// Unparseable text is treated as zero, so a malformed discount hides the discount row
			// instead of throwing.
			return true;
		}
	}

	/** "银行卡(1234)"，虚拟卡为 "虚拟卡(1234)" */
	private static String cardLabel(PayCodeCard card) {
		// A missing card or card number yields an empty label instead of a partial one.
		if (card == null || card.getCardNo() == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		// Card type "1" selects the virtual-card label. Any other value, including null, gets the
		// bank-card label.
		builder.append("1".equals(card.getCardType()) ? "虚拟卡" : "银行卡");
		String cardNo = card.getCardNo();
		// Keeps the last four characters. Numbers shorter than four are shown whole, so "12"
		// becomes "银行卡(12)".
		builder.append("(" + cardNo.substring(Math.max(0, cardNo.length() - 4)) + ")");
		return builder.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				dismiss();
				break;
			case R.id.btn_submit:
				// Acts only when CommonUtils.isFastDoubleClick() returns false, so a rapid second
				// tap does nothing.
				if (!CommonUtils.isFastDoubleClick()) {
					// The flag must be set before dismiss(), which triggers onDismiss. Otherwise a
					// confirmed payment would also trigger onLoadMore.
					confirmed = true;
					if (callback != null) {
						callback.onRefresh();
					}
					dismiss();
				}
				break;
			default:
				break;
		}
	}

	/** 未确认付款就关闭（返回键、点外面、左上角返回）时，通知页面刷新付款码 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs after every dismissal, including the submit path, so the flag alone decides between
		// the two callbacks.
		if (!confirmed && callback != null) {
			callback.onLoadMore();
		}
	}
}
