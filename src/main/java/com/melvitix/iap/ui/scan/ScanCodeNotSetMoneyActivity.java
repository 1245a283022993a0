/*
 * Lets the user enter an amount and an optional note for a scanned payment bill, choose one of the
 * bill's cards, and pay. The bill arrives as JSON in the intent extra "bill". On submit the amount
 * is checked and a benefit query (request "1203") runs. Success leads to a detail dialog and then
 * verification; failure goes straight to verification. Verification uses a fingerprint when a
 * stored preference names the current user, and otherwise a PIN checked by request "1035". Both
 * paths end in submitPayment (request "1201"), which reads the shared fields bill, selectedCard
 * and benefit that the earlier steps wrote.
 */
package com.melvitix.iap.ui.scan;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.util.CipherUtils;
import com.melvitix.iap.bean.Benefit;
import com.melvitix.iap.bean.ScanCodeBill;
import com.melvitix.iap.listener.LoadCallback;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PinDialog;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.QrCodePayDetailDialogFragment;
import com.melvitix.iap.view.QrCodePayResultDialogFragment;
import com.melvitix.iap.view.ToastUtils;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 付钱页面
 */
public class ScanCodeNotSetMoneyActivity extends IAPRootActivity implements View.OnClickListener {
	private PinDialog passwordDialog;
	private ScanCodeBill bill;
    private TextView merNameView;
    private TextView changeCardView;
    private TextView defaultCardHint;
    /**
     * Masked, space-formatted card numbers in the same order as bill.getCardList(), so a picker
     * position indexes both lists.
     */
    private ArrayList<String> cardNames = new ArrayList<String>();
    /**
     * Card sent as CardNo in the requests; it stays null when no list entry matches the bill's
     * default card and the user has not picked one, and CardNo is then left out.
     */
    private ScanCodeBill.CardListBean selectedCard;
    private EditText amountInput;
    private EditText msgInput;
    private QrCodePayDetailDialogFragment detailDialog;
    /**
     * True only when the stored preference decrypts to "true|<current userId>"; it chooses
     * fingerprint over PIN verification.
     */
    private boolean fingerPayEnabled = false;
    /**
     * Result of the benefit query; it is set to null after a failed query, so submitPayment
     * charges the full amount and sends no OffstAmt.
     */
    private Benefit benefit;
    /**
     * Raw amount text captured by checkAmountInput; queryBenefit and showDetailDialog parse it as
     * a BigDecimal, so it has to pass that check first.
     */
    private String amountText;
    /**
     * Cancels the running fingerprint authentication; a new one is created for each attempt,
     * because a signal stays cancelled once cancelled.
     */
    private CancellationSignal cancelSignal;
    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_scancode_unset;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setCenterTitleText("付款");
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
    }

    @Override
    protected void initData() {
    	String userId = UserManager.getInstance().getUser().getUserId();
        String string = GestureSettingHelper.getPreferenceOrDefault(ScanCodeNotSetMoneyActivity.this, "startFingerPay", "");
        string = DesCipher.decrypt(string);
        // The decrypted preference is read as "flag|userId". An empty value, or one with fewer
        // than two parts, keeps the false default. For example, "true|42" enables fingerprint only
        // when the current userId is "42".
        if (!TextUtils.isEmpty(string) && string.split("[|]").length >= 2) {
            if (string.split("[|]")[0].equals("true") && string.split("[|]")[1].equals(userId)) {
                fingerPayEnabled = true;
            } else {
                fingerPayEnabled = false;
            }
        }
        changeCardView = (TextView) findViewById(R.id.tv_changecard);
        defaultCardHint = (TextView) findViewById(R.id.tv_defaultCardHint);
        changeCardView.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        amountInput = (EditText) findViewById(R.id.et_amount);
        msgInput = (EditText) findViewById(R.id.et_msg);
        merNameView = (TextView) findViewById(R.id.mer_name_tv);
        
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals: "12.345" has three characters after the point, so it
                // is cut to "12.34" and the cursor moves to the end. The setText call re-enters
                // this watcher, but the shortened text passes unchanged.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                }
                // A lone "." is turned into "0.", with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }

                // A leading zero survives only when a point follows it: "05" is reset to "0",
                // while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        String billInfo = getIntent().getStringExtra("bill");
        bill = new Gson().fromJson(billInfo, ScanCodeBill.class);
        
        // The bill's card number is decrypted before it is compared with the list entries; if
        // several entries match, the last one is selected.
        String defaultCard = CipherUtils.decrypt(bill.getCardNo());
        for (ScanCodeBill.CardListBean cardBean : bill.getCardList()) {
            cardNames.add(CommonUtils.formatWithSpaces(CommonUtils.maskSensitive(cardBean.getCardNo())));
            if (cardBean.getCardNo().equals(defaultCard)) {
                selectedCard = cardBean;
            }
        }
        // Without a match, the hint keeps its layout text until the user picks a card.
        if (selectedCard != null) {
            showSelectedCard(selectedCard);
        }
        if (!TextUtils.isEmpty(bill.getReceiptMerName())) {
            merNameView.setText("向" + bill.getReceiptMerName() + "付款");
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.btn_submit:
                // The validation has to pass before queryBenefit, because that method parses
                // amountText; isFastDoubleClick keeps rapid taps from starting duplicate queries.
                if (!CommonUtils.isFastDoubleClick() && checkAmountInput()) {
                   queryBenefit();
                }
                break;
            case R.id.tv_changecard:
                if (!CommonUtils.isFastDoubleClick()) {
                    showCardPicker();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 显示明细页面
     */
    private void showDetailDialog(Benefit benefit) {
    	// Fills the amount from amountText only when the bill has none; queryBenefit normally sets
    	// it first.
    	if(TextUtils.isEmpty(bill.getAmount())){
    		bill.setAmount(CommonUtils.formatAmount(new BigDecimal(amountText).doubleValue()));
    	}
        // Removes any earlier detail dialog so that only one stays attached.
        if (detailDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(detailDialog).commit();
        }
        detailDialog = new QrCodePayDetailDialogFragment();
        detailDialog.setCallback(new LoadCallback() {
            @Override
            public void onRefresh() {
            	// The dialog's onRefresh callback serves as its confirm action and starts PIN or
            	// fingerprint verification.
            	if (!fingerPayEnabled) {
            		
            		showPasswordDialog();
            	} else {
            		if (fingerprintManager == null) {
                        fingerprintManager = FingerprintManagerCompat.from(ScanCodeNotSetMoneyActivity.this);
                    }
            		// Pressing cancel on the fingerprint prompt cancels the mask and the
            		// authentication, then falls back to the PIN dialog.
            		fingerprintAlert = new AlertView("提示", "请验证指纹", R.drawable.finger, null, new String[]{"取消"},
							null, getRootActivity(), AlertView.Style.Alert,
							new OnItemClickListener() {
								@Override
								public void onItemClick(Object o, int position) {
									maskDialog.cancel();
									cancelSignal.cancel();
									showPasswordDialog();
								}
							});
					fingerprintAlert.show();
					// The signal is created after the prompt is shown and before authenticate, so
					// that the cancel button and onDestroy can stop this attempt.
					cancelSignal = new CancellationSignal();
					fingerprintManager.authenticate(null, 0, cancelSignal, new MyCallBack(), null);
            	}
               
            }

            @Override
            public void onLoadMore() {

            }
        });
        detailDialog.setCard(selectedCard);
        detailDialog.setBill(bill);
        detailDialog.setRemark(msgInput.getText().toString());
        detailDialog.setBenefit(benefit);
        detailDialog.show(getSupportFragmentManager(), "QrCodePayDetailDialogFragment");
    }
    
    /**
     * 显示选中银行卡
     * @param selected
     */
    private void showSelectedCard(ScanCodeBill.CardListBean selected) {
        // Builds "使用<card kind>(<last four digits>)付款,". Type "1" selects the virtual-card label;
        // for example, a type "1" card ending in 1234 shows "使用中银通虚拟卡(1234)付款,". The card number
        // needs at least four characters for the substring.
        StringBuilder builder = new StringBuilder();
        builder.append("使用");
        if (selected.getCardType() != null && selected.getCardType().equals("1")) {
            builder.append("中银通虚拟卡");
        } else {
            builder.append("中银通卡");
        }
        String cardNo = selected.getCardNo();
        int length = cardNo.length();
        builder.append("(" + cardNo.substring(length - 4, length) + ")").append("付款,");
        defaultCardHint.setText(builder.toString());

    }
    
    private AlertView fingerprintAlert;
    private FingerprintManagerCompat fingerprintManager;
    
    /**
     * 指纹回调
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationFailed() {
            if (fingerprintAlert != null) {
                fingerprintAlert.dismiss();
                fingerprintAlert = null;
            }
            maskDialog.cancel();
            // A single mismatch cancels the authentication, so one wrong finger is enough to
            // switch to PIN entry.
            cancelSignal.cancel();
            showPasswordDialog();
            ToastUtils.showLongToast(getRootActivity(), "指纹验证失败,请输入支付密码");
        }

        @Override
        public void onAuthenticationError(int i, CharSequence charSequence) {
            if (fingerprintAlert != null) {
                fingerprintAlert.dismiss();
                fingerprintAlert = null;
            }
            // A cancelled signal means the cancel button, onAuthenticationFailed or onDestroy has
            // already handled the attempt, so no second PIN dialog is opened.
            if (cancelSignal != null && cancelSignal.isCanceled()) {
                return;
            }
            if (maskDialog != null && maskDialog.isShowing()) {
                maskDialog.cancel();
            }
            showPasswordDialog();
        }

        @Override
        public void onAuthenticationHelp(int i, CharSequence charSequence) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (maskDialog != null && maskDialog.isShowing()) {
                maskDialog.cancel();
            }
            if (fingerprintAlert != null) {
                fingerprintAlert.dismiss();
                fingerprintAlert = null;
            }
            submitPayment();
        }
    }
    
    /**
     * Checks the PIN with request "1035" and Type "2". Only a successful check submits the
     * payment; a rejection shows the server's RespMsg and reopens the PIN dialog when that message
     * is dismissed.
     */
    private void verifyPin(String pin) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserId", UserManager.getInstance().getUser().getUserId());
        map.put("Pin", pin);
        map.put("Type", "2");
        map.put("DeviceType", "1");
        map.put("InterNo", "1201");
        maskDialog.show();
        ApiRequest.postRequest(this, "1035", getRootActivity(), map, new JsonCallback() {
            @Override
            public void execute(JSONObject jsonObject) {
                submitPayment();
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject jsonObject) {
                String message = JsonUtils.getString(jsonObject, "RespMsg");
                AlertView alertView = new AlertView("提示", message, null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                showPasswordDialog();
                            }
                        });
                alertView.show();
            }
        }, maskDialog);
    }
    
    /**
     * 弹出银行卡选择器
     */
    private void showCardPicker() {
        // The picker position indexes bill.getCardList() directly, which works because cardNames
        // was built in the same order.
        com.lvfq.pickerview.c.a_2.a(this, cardNames,
                new com.lvfq.pickerview.c.a_2.a_3() {
                    @Override
                    public void onClick(View view, int position) {
                    	ScanCodeNotSetMoneyActivity.this.selectedCard = bill.getCardList().get(position);
                        ScanCodeNotSetMoneyActivity.this.showSelectedCard(selectedCard);

                    }
                });
    }
    
    /**
     * Accepts amounts greater than 0 and up to 5000; for example, "0" and "5000.01" are rejected
     * while "5000" passes. It also rejects a note longer than 20 characters.
     */
    private boolean checkAmountInput() {
        amountText = amountInput.getText().toString();
        if (TextUtils.isEmpty(amountText)) {
            DialogUtils.showMessage(getRootActivity(), "金额不能为空");
            return false;
        }
        if (new BigDecimal(amountText).compareTo(BigDecimal.ZERO) <= 0) {
            DialogUtils.showMessage(getRootActivity(), "金额必须大于0");
            return false;
        }
        if (new BigDecimal(amountText).compareTo(new BigDecimal(5000)) > 0) {
            DialogUtils.showMessage(getRootActivity(), "单笔金额不能超过5000元");
            return false;
        }
        
        if (msgInput.getText().toString().length() > 20) {
            DialogUtils.showMessage(getRootActivity(), "附言不能超过10个字");
            return false;
        }
        return true;
    }
    
    private void queryBenefit() {
    	if (!TextUtils.isEmpty(amountText)) {
        	// Stores the formatted amount on the bill, so the detail dialog, the result dialog and
        	// submitPayment all use the same value.
        	bill.setAmount(CommonUtils.formatAmount(new BigDecimal(amountText).doubleValue()));
            Map<String, String> map = new HashMap<String, String>();
            map.put("UserId", UserManager.getInstance().getUser().getUserId());
            map.put("TransSerialNo", bill.getTransSerialNo());
            map.put("ReceiptMerName", bill.getReceiptMerName());
            map.put("CurrencyCode", bill.getCurrencyCode());
            map.put("Amount", bill.getAmount());
            if (selectedCard != null) {
                map.put("CardNo", selectedCard.getCardNo());
            }
            map.put("DeviceType", "1");
            getRootActivity().showMaskDialog();
            ApiRequest.postRequest(getRootActivity(), "1203", getRootActivity(),
                    map, new JsonCallback() {
                        @Override
                        public void execute(JSONObject jsonObject) {
                        	getRootActivity().hideMaskDialog();
                        	// The whole response is parsed as the Benefit whose OffstAmt later
                        	// lowers the pay amount.
                        	benefit = new Gson().fromJson(jsonObject.toString(), Benefit.class);
                        	showDetailDialog(benefit);

                        }
                    }, new JsonCallback() {
                        @Override
                        public void execute(JSONObject jsonObject) {
                        	getRootActivity().hideMaskDialog();
                        	// When the query fails, no detail dialog appears, and verification
                        	// starts at once with no discount.
                        	benefit = null;
                        	if (!fingerPayEnabled) {
                        		showPasswordDialog();
                        	} else {
                        		if (fingerprintManager == null) {
                                    fingerprintManager = FingerprintManagerCompat.from(ScanCodeNotSetMoneyActivity.this);
                                }
                        		fingerprintAlert = new AlertView("提示", "请验证指纹", R.drawable.finger, null, new String[]{"取消"},
            							null, getRootActivity(), AlertView.Style.Alert,
            							new OnItemClickListener() {
            								@Override
            								public void onItemClick(Object o, int position) {
            									maskDialog.cancel();
            									cancelSignal.cancel();
            									showPasswordDialog();
            								}
            							});
            					fingerprintAlert.show();
            					cancelSignal = new CancellationSignal();
            					fingerprintManager.authenticate(null, 0, cancelSignal, new MyCallBack(), null);
                        	}
                        }
                    }, null);
    	}

    }
    
    private void showPasswordDialog() {
        // Each call builds a new dialog. Confirming passes the PIN to verifyPin; cancelling does
        // nothing, so the flow simply stops.
        passwordDialog = new PinDialog(this, new PinDialog.PasswordCallback() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm(String pin) {
                verifyPin(pin);
            }
        });
        passwordDialog.setHint("请输入支付密码");
        passwordDialog.show();
    }


    private void submitPayment() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserId", UserManager.getInstance().getUser().getUserId());
        map.put("TransSerialNo", bill.getTransSerialNo());
        map.put("ReceiptMerName", bill.getReceiptMerName());
        map.put("CurrencyCode", bill.getCurrencyCode());
        if (benefit != null) { // 有优惠减掉优惠金额
            // PayAmount is Amount minus OffstAmt, rounded half-up to two decimals; for example,
            // "100.00" minus "5.5" gives "94.50". Amount itself always stays the undiscounted
            // figure.
            String payAmount = new BigDecimal(bill.getAmount()).subtract(new BigDecimal(benefit.getOffstAmt())).
                    setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            map.put("PayAmount", payAmount);
        } else {
            map.put("PayAmount", bill.getAmount());
        }
        map.put("Amount", bill.getAmount());
        if (benefit != null) {
            map.put("OffstAmt", benefit.getOffstAmt());
        }
        if (selectedCard != null) {
            map.put("CardNo", selectedCard.getCardNo());
        }
        map.put("DeviceType", "1");
        getRootActivity().showMaskDialog();
        // On success, shows the result dialog with the voucher number and settle date. On failure,
        // shows RespMsg and a result dialog marked as failed.
        ApiRequest.postRequest(getRootActivity(), "1201", getRootActivity(),
                map, new JsonCallback() {
                    @Override
                    public void execute(JSONObject jsonObject) {
                    	getRootActivity().hideMaskDialog();
                    	String voucherNum = JsonUtils.getString(jsonObject, "VocherNum");
                        String settleDate = JsonUtils.getString(jsonObject, "SettleDate");
                        QrCodePayResultDialogFragment dialog = new QrCodePayResultDialogFragment();
                        dialog.setMessage(voucherNum);
                        dialog.setDetail(settleDate);
                        dialog.setBill(bill);
                        dialog.setBenefit(benefit);
                        dialog.setCard(selectedCard);
                        dialog.show(getRootActivity().getSupportFragmentManager(), "QrCodePayResultDialogFragment");
                    }
                }, new JsonCallback() {
                    @Override
                    public void execute(JSONObject jsonObject) {
                    	getRootActivity().hideMaskDialog();
                        String message = JsonUtils.getString(jsonObject, "RespMsg");
                        DialogUtils.showMessage(getRootActivity().getApplication(), message);
                        QrCodePayResultDialogFragment dialog = new QrCodePayResultDialogFragment();
                        dialog.markFailed();
                        dialog.show(getRootActivity().getSupportFragmentManager(), "QrCodePayResultDialogFragment");

                    }
                }, null);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending fingerprint scan when the page is destroyed.
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        super.onDestroy();
    }
}
