/*
 * Takes a scanned merchant bill passed in as JSON, shows the payee, amount, postscript and chosen
 * card, and carries the payment through to a result dialog. The submit button checks the remark
 * and then posts request "1203" for a benefit. On success the detail dialog opens, and its confirm
 * callback starts verification; on failure verification starts at once with no benefit.
 * Verification is a fingerprint prompt when enabled for the current user, falling back to a PIN
 * checked by request "1035". Either path ends in submitPayment, which posts "1201". The fields
 * bill, selectedCard and benefit are shared across these steps, so initData must run before any
 * click and benefit must be set before submitPayment reads it.
 */
package com.melvitix.iap.ui.scan;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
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
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PinDialog;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.QrCodePayDetailDialogFragment;
import com.melvitix.iap.view.QrCodePayResultDialogFragment;
import com.melvitix.iap.view.ToastUtils;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanCodeSetMoneyActivity extends IAPRootActivity implements View.OnClickListener {


    private TextView changeCardView; // 卡片变更
    private TextView hintView; // 上面标题(向商户付款)
    private TextView defaultCardView; // 默认卡信息
    private QrCodePayDetailDialogFragment detailDialog; // 二维码详情填充页面
    private TextView amountView; // 金额
    private TextView otherMsgView; // 其它信息
    private EditText remarkInput; // 附言

    /**
     * A new PinDialog is built each time showPasswordDialog runs, so this holds only the latest
     * one.
     */
    private PinDialog passwordDialog;

    private FingerprintManagerCompat fingerprintManager; // 指纹验证管理类
    /**
     * Replaced on every authenticate call, because a signal stays canceled once cancel() is
     * called. The callbacks read isCanceled() to tell a cancel made here from a real sensor error.
     */
    private CancellationSignal cancelSignal;//用于取消指纹验证的信号
    private AlertView fingerAlertView;// 如果开启指纹验证,弹出指纹验证的对话框

    /**
     * Masked, space-grouped card numbers in the same order as bill.getCardList(), so a picked
     * position indexes straight back into that list.
     */
    private ArrayList<String> cardNames = new ArrayList<>();

    // Selected card to business
    private ScanCodeBill.CardListBean selectedCard;

    // Bill information of qr code
    private ScanCodeBill bill;

    // Benefit information using
    private Benefit benefit;

    // Whether finger pay enabled
    boolean fingerPayEnabled = false;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_scancode_set;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setCenterTitleText("付款");
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
    }

    @Override
    protected void initData() {

        String userName = UserManager.getInstance().getUser().getUserId();
        // The stored value is DES-decrypted and expected as "flag|userId". Fingerprint pay is on
        // only when the flag is "true" and the id matches the signed-in user, so another account
        // on the same device does not inherit it. For example, "true|u1" with user u1 enables it,
        // while "true|u2" does not.
        String pinData = GestureSettingHelper.getPreferenceOrDefault(this, "startFingerPay", "");
        String pinDecrpt = DesCipher.decrypt(pinData);

        // The split uses "[|]" because a bare "|" is regex alternation and would not split on the
        // pipe character. A value with no pipe gives length 1 and leaves the flag false.
        if (!TextUtils.isEmpty(pinDecrpt) && pinDecrpt.split("[|]").length >= 2) {
            String pinStr = pinDecrpt.split("[|]")[0];
            String useName = pinDecrpt.split("[|]")[1];
            if (pinStr.equals("true") && useName.equals(userName)) {
                fingerPayEnabled = true;
            }
        }

        changeCardView = (TextView) findViewById(R.id.tv_changecard);
        defaultCardView = (TextView) findViewById(R.id.tv_defaultCardHint);
        changeCardView.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        hintView = (TextView) findViewById(R.id.tv_hint);
        amountView = (TextView) findViewById(R.id.tv_amount);
        otherMsgView = (TextView) findViewById(R.id.tv_other_msg);
        remarkInput = (EditText) findViewById(R.id.et_msg);

        // bill info transform
        String billJson = getIntent().getStringExtra("bill");
        // Callers must put the bill JSON under the "bill" extra; every later step reads fields
        // from this object.
        bill = new Gson().fromJson(billJson, ScanCodeBill.class);

        hintView.setText("向" + bill.getReceiptMerName() + "付款");
        amountView.setText(bill.getAmount());
        otherMsgView.setText(bill.getPostscript());

        // The bill carries the default card number encrypted, while the list holds plain numbers,
        // so it is decrypted first for the equals check. If no list entry matches, selectedCard
        // stays null, no hint is shown and requests are sent without CardNo.
        String defaultCardNo = CipherUtils.decrypt(bill.getCardNo());

        // card info transform
        for (ScanCodeBill.CardListBean cardListBean : bill.getCardList()) {
            cardNames.add(CommonUtils.formatWithSpaces(CommonUtils.maskSensitive(cardListBean.getCardNo())));
            if(cardListBean.getCardNo().equals(defaultCardNo)) {
                selectedCard = cardListBean;
            }
        }

        if (selectedCard != null) {
            showCardHint(selectedCard);
        }
    }

    /**
     * Routes fingerprint outcomes. A match goes straight to submitPayment, and an error or failed
     * match falls back to the PIN dialog.
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback{

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {//指纹验证出错，关闭指纹对话框

            if (fingerAlertView != null){
                fingerAlertView.dismiss();
                fingerAlertView = null;
            }
            // When the signal was canceled here, by the alert's cancel button or by
            // onAuthenticationFailed, that path has already opened the PIN dialog. Returning early
            // keeps a second one from appearing.
            if (cancelSignal != null && cancelSignal.isCanceled()) {
                return;
            }
            if (maskDialog != null && maskDialog.isShowing()) {
                maskDialog.cancel();
            }
            showPasswordDialog();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {//指纹匹配通过
            if (maskDialog != null){
                if (maskDialog.isShowing()){
                    maskDialog.cancel();
                }
            }
            if (fingerAlertView != null){
                fingerAlertView.dismiss();
                fingerAlertView = null;
            }
            submitPayment();
        }

        @Override
        public void onAuthenticationFailed() {//指纹匹配失败
            if (fingerAlertView != null){
                fingerAlertView.dismiss();
                fingerAlertView = null;
            }
            // Canceling the signal here means any error callback that follows hits the
            // isCanceled() early return above instead of opening another PIN dialog.
            maskDialog.cancel();//关闭遮罩
            cancelSignal.cancel();//调用该取消指纹验证
            //款项支付，需要弹出支付密码框
            showPasswordDialog();
            ToastUtils.showLongToast(getRootActivity(), "指纹验证失败,请输入支付密码");
        }
    }

    /**
     * Any earlier detail fragment is removed before a new one is created, so repeated submits do
     * not stack dialogs. The fragment receives the benefit passed in, not necessarily the field.
     */
    private void showDetailDialog(final Benefit benefit) {
        if (detailDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(detailDialog).commit();
        }

        detailDialog = new QrCodePayDetailDialogFragment();
        detailDialog.setCallback(new LoadCallback() {
            @Override
            public void onRefresh() {

                // The fragment's onRefresh callback is its confirm action, which starts either PIN
                // entry or fingerprint verification.
                if(!fingerPayEnabled) {
                    showPasswordDialog();
                } else {
                    // The manager is created lazily on first use and reused for later attempts.
                    if(fingerprintManager == null ) {
                        fingerprintManager = FingerprintManagerCompat.from(ScanCodeSetMoneyActivity.this);
                    }

                    fingerAlertView = new AlertView("提示", "请验证指纹", R.drawable.finger, null, new String[]{"取消"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            maskDialog.cancel();//关闭遮罩
                            cancelSignal.cancel();//调用该取消指纹验证
                            showPasswordDialog();
                        }
                    });
                    fingerAlertView.show();
                    cancelSignal = new CancellationSignal();//每次弹出对话框都新建取消信号
                    // No crypto object, flags 0 and no handler are passed, so only a fingerprint
                    // match is checked.
                    fingerprintManager.authenticate(null,0, cancelSignal, new MyCallBack(), null);// 第1个参数是我们传递要验证的密文数据
                }
            }

            @Override
            public void onLoadMore() {

            }

        });

        detailDialog.setCard(selectedCard);
        detailDialog.setBill(bill);
        detailDialog.setRemark(remarkInput.getText().toString());
        detailDialog.setBenefit(benefit);
        detailDialog.show(getSupportFragmentManager(), "QrCodePayDetailDialogFragment");
    }

    /**
     * Builds a hint such as "使用…卡(2222)付款,", where card type "1" selects the virtual-card wording.
     * For the card number "6222000011112222" (length 16), substring(12, 16) gives "2222", so the
     * number needs at least four characters.
     */
    private void showCardHint(ScanCodeBill.CardListBean chooseCard) {

        StringBuilder hint = new StringBuilder();
        hint.append("使用");

        // 卡类型为1时是虚拟卡
        if (chooseCard.getCardType() != null && chooseCard.getCardType().equals("1")) {
            hint.append("星海虚拟卡");
        } else {
            hint.append("星海卡");
        }

        String cardNo = chooseCard.getCardNo();
        int key = cardNo.length();
        hint.append("(" + cardNo.substring(key - 4, key) + ")").append("付款,");
        defaultCardView.setText(hint.toString());
    }

    /**
     * Posts the entered PIN as request "1035". On success the payment is submitted. On failure the
     * server's RespMsg is shown, and pressing OK reopens the PIN dialog so the user can retry.
     */
    private void verifyPin(String pin) {

        Map<String, String> param = new HashMap<>();
        param.put("UserId", UserManager.getInstance().getUser().getUserId());
        param.put("Pin", pin);
        param.put("Type", "2");
        param.put("DeviceType", "1");
        param.put("InterNo", "1201");
        maskDialog.show();

        ApiRequest.postRequest(this, "1035", getRootActivity(), param, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                submitPayment();
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject data) {
                String message = JsonUtils.getString(data, "RespMsg");
                new AlertView("提示", message, null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        showPasswordDialog();
                    }
                }).show();
            }
        }, maskDialog);
    }

    private void showCardPicker() {

        // The position passed to the callback matches cardNames, which was built in the same order
        // as bill.getCardList(), so the lookup below selects the card that was displayed.
        com.lvfq.pickerview.c.a_2.a(this, cardNames, new com.lvfq.pickerview.c.a_2.a_3() {
            @Override
            public void onClick(View view, int position) {
                // 选中卡后的回调
                selectedCard = bill.getCardList().get(position);
                showCardHint(selectedCard);

            }
        });

    }

    /**
     * Rejects remarks longer than 20 characters, counted as Java chars, before any request is
     * sent.
     */
    private boolean checkRemark() {
        String remark = remarkInput.getText().toString();
        if (remark.length() > 20) {
            DialogUtils.showMessage(getRootActivity(), "附言不能超过10个字");
            return false;
        }

        return true;
    }

    /**
     * Asks the server for a discount on this bill, including the selected card when there is one.
     */
    private void requestBenefit() {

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

        getRootActivity().showMaskDialog();

        ApiRequest.postRequest(getRootActivity(), "1203", getRootActivity(), params,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject data) {
                        getRootActivity().hideMaskDialog();
                        // The whole response is mapped onto Benefit, and it is kept in the field
                        // so submitPayment can apply its offset later.
                        benefit = new Gson().fromJson(data.toString(), Benefit.class);
                        showDetailDialog(benefit);
                    }
                },
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject data) {
                        getRootActivity().hideMaskDialog();
                        // Clearing benefit makes submitPayment charge the full amount.
                        // Verification then starts directly, without the detail dialog.
                        benefit = null;
                        if (!fingerPayEnabled){
                            showPasswordDialog();
                        } else {
                            if(fingerprintManager == null ) {
                                fingerprintManager = FingerprintManagerCompat.from(ScanCodeSetMoneyActivity.this);
                            }

                            fingerAlertView = new AlertView("提示", "请验证指纹", R.drawable.finger, null, new String[]{"取消"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    maskDialog.cancel();//关闭遮罩
                                    cancelSignal.cancel();//调用该取消指纹验证
                                    showPasswordDialog();
                                }
                            });
                            fingerAlertView.show();
                            cancelSignal = new CancellationSignal();//每次弹出对话框都新建取消信号
                            fingerprintManager.authenticate(null,0, cancelSignal, new MyCallBack(), null);// 第1个参数是我们传递要验证的密文数据
                        }
                    }
                }, null);

    }

    /**
     * Each call creates and shows a fresh PIN dialog. Confirming it sends the PIN to verifyPin,
     * and canceling does nothing further.
     */
    private void showPasswordDialog() {
        passwordDialog = new PinDialog(ScanCodeSetMoneyActivity.this, new PinDialog.PasswordCallback() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm(String password) {
                verifyPin(password);
            }
        });
        passwordDialog.setTitle("请输入支付密码");
        passwordDialog.show();
    }

    private void submitPayment() {
        Map<String, String> params = new HashMap<>();

        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("TransSerialNo", bill.getTransSerialNo());
        params.put("ReceiptMerName", bill.getReceiptMerName());
        params.put("CurrencyCode", bill.getCurrencyCode());

        if (benefit != null) {
            // PayAmount is the bill amount minus the benefit's offset, rounded half-up to two
            // decimals. For example, "100.00" minus "5.5" gives "94.50". Both strings must parse
            // as BigDecimal.
            String payAmount = new BigDecimal(bill.getAmount())
                    .subtract(new BigDecimal(benefit.getOffstAmt())).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            params.put("PayAmount", payAmount);
        } else {
            params.put("PayAmount", bill.getAmount());
        }

        // Amount always stays the original bill amount, even when a benefit lowers PayAmount.
        params.put("Amount", bill.getAmount());

        if (benefit != null) {
            params.put("OffstAmt", benefit.getOffstAmt());
        }

        if (selectedCard != null) {
            params.put("CardNo", selectedCard.getCardNo());
        }

        params.put("DeviceType", "1");

        getRootActivity().showMaskDialog();

        ApiRequest.postRequest(getRootActivity(), "1201", getRootActivity(), params,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject data) {
                        getRootActivity().hideMaskDialog();

                        // The voucher number and settle date from the response become the result
                        // dialog's message and detail, alongside the bill, benefit and card used.
                        String voucherNum = JsonUtils.getString(data, "VocherNum");
                        String settleDateStr = JsonUtils.getString(data, "SettleDate");
                        QrCodePayResultDialogFragment fragment = new QrCodePayResultDialogFragment();
                        fragment.setMessage(voucherNum);
                        fragment.setDetail(settleDateStr);
                        fragment.setBill(bill);
                        fragment.setBenefit(benefit);
                        fragment.setCard(selectedCard);

                        fragment.show(getRootActivity().getSupportFragmentManager(), "QrCodePayResultDialogFragment");
                    }
                },
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject data) {
                        getRootActivity().hideMaskDialog();

                        String message = JsonUtils.getString(data, "RespMsg");
                        // A failure shows the server message and then a result fragment marked
                        // failed, without any bill details.
                        DialogUtils.showMessage(
                                getRootActivity().getApplication(), message);

                        QrCodePayResultDialogFragment fragment = new QrCodePayResultDialogFragment();
                        fragment.markFailed();

                        fragment.show(getRootActivity().getSupportFragmentManager(), "QrCodePayResultDialogFragment");
                    }
                }, null);

    }

    /**
     * The double-click guard keeps a quick second tap from opening a second picker or sending a
     * duplicate benefit request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.tv_changecard:
                if (!CommonUtils.isFastDoubleClick()) {
                    // open picker
                    showCardPicker();
                }
                break;
            case R.id.btn_submit:
                if (!CommonUtils.isFastDoubleClick()) {
                    if (checkRemark()) {
                        requestBenefit();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A pending fingerprint authentication is canceled so its callbacks do not run against a
        // destroyed activity.
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        super.onDestroy();
        if (fingerprintManager != null) {
            fingerprintManager = null;
        }
    }
}
