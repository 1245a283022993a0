/*
 * Runs the online payment screen, where the user types an amount that is echoed in Chinese capital
 * numerals and then charged to the default cloud QuickPass card. Two text-watcher callbacks keep
 * the input a valid amount with one dot and at most two decimals, and they enable the submit
 * button only for a non-zero value. On submit, formatAmount turns the text into a 12-digit
 * minor-unit string. payWithDefaultCard then packs it with fixed terminal fields into a JSON
 * object and passes it, with the default card's id, to the shared card controller.
 */
package com.melvitix.iap.ui.unionpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.ToastUtils;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;
import com.orhanobut.logger.Logger;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上交易页面
 *
 */
public class OnlineTransactionActivity extends IAPRootActivity implements View.OnClickListener{

    private TextView bigAmountTv;           //  大写金额
    private EditText amountEt;              //  小写金额
    private Button submitBtn;               //  提交

    /**
     * Running total filled by the recursive countOccurrences; it must be reset to 0 before each
     * top-level call, or counts from earlier keystrokes add up.
     */
    private int matchCount;                 // 点的个数

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_online_transaction;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("线上交易");
        getTitleBar().hideRightDrawable();
    }

    @Override
    protected void initData() {

        initData2();
        initViews();                //  加载View
    }

    private void initData2() {

    }

    private void initViews() {

        bigAmountTv = (TextView) findViewById(R.id.tv_big_amount);
        amountEt = (EditText) findViewById(R.id.et_amount);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);

        amountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Rewrites the raw text as it changes: it cuts decimals past two, turns a lone "."
            // into "0." and collapses a leading zero not followed by a dot to "0". Each setText
            // here fires this watcher again with the corrected text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Digits after the dot = length - 1 - dotIndex; for "3.456" that is 5 - 1 - 1
                    // = 3, so the text is cut to index dot+3, giving "3.45".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {   //  最多只能有两位小数
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountEt.setText(s);
                        amountEt.setSelection(s.length());
                    }
                }

                if (s.toString().trim().substring(0).equals(".")) { //  整数部分为空
                    s = "0" + s;
                    amountEt.setText(s);
                    amountEt.setSelection(2);
                }

                // Cases such as "05" or "00" are reduced to "0"; "0.5" passes because its second
                // character is the dot.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEt.setText(s.subSequence(0, 1));
                        amountEt.setSelection(1);
                    }
                }
            }

            // Checks the final text, updates the capital-amount label and decides whether submit
            // is enabled; each early return leaves the button disabled or the text corrected.
            @Override
            public void afterTextChanged(Editable s) {

                // More than two decimals: onTextChanged has already replaced the text, so this
                // stale pass does nothing and the pass fired by that replacement does the work.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        return;
                    }
                }

                String string = s.toString();
                if (string.length() >= 2) {
                    String substring = string.substring(0, 1);
                    //  0 开头，后面是不是 .
                    if (substring.equals("0") && !string.substring(1,2).equals(".")) {
                        amountEt.setText("0");
                        amountEt.setSelection(1);
                        bigAmountTv.setText("零元整");
                        submitBtn.setEnabled(false);
                        return;
                    }
                }


                matchCount = 0;
                String content = s.toString();
                // For "1.2.3" this returns 2, and the last character is then dropped so only one
                // dot can remain.
                int countOccurrences = countOccurrences(content, ".");

                //  最多只允许一个 .
                if (countOccurrences > 1) {
                    amountEt.setText(s.toString().substring(0,s.length()-1));
                    amountEt.setSelection(amountEt.getText().toString().length());
                    return;
                }

                if (s.toString().equals("")) {
                    bigAmountTv.setText("零元整");
                    submitBtn.setEnabled(false);
                    return;
                }
                if (s.toString().equals(".")) {
                    bigAmountTv.setText("零元整");
                    submitBtn.setEnabled(false);
                    amountEt.setText("");
                    amountEt.setSelection(0);
                    return;
                }
                if (s.toString().equals("00")) {
                    amountEt.setText("0");
                    amountEt.setSelection(1);
                    bigAmountTv.setText("零元整");
                    submitBtn.setEnabled(false);
                    return;
                }

                //  金额为零
                if (s.toString().equals("") || s.toString().equals("0")
                        || s.toString().equals("0.") || s.toString().equals("0.0")
                        || s.toString().equals("0.00") || s.toString().equals("0.000")) {
                    bigAmountTv.setText("零元整");
                    submitBtn.setEnabled(false);
                    return;
                }


                // A trailing dot is stripped before parsing, so "12." is read as 12 and the button
                // is still enabled.
                string = s.toString();
                if (string.length() > 1) {

                    String substring = string.substring(string.length()-1, string.length());
                    if (substring.equals(".")) { //  删除掉小数点
                        string = s.toString().substring(0, s.length()-1);
                    }
                }

                BigDecimal whole = new BigDecimal(string);
                bigAmountTv.setTextColor(getResources().getColor(R.color.gray));
                String chineseAmount = CommonUtils.toChineseAmount(whole.toString());
                bigAmountTv.setText(chineseAmount);
                submitBtn.setEnabled(true);
            }
        });

    }

    /**
     * Counts non-overlapping matches by finding the leftmost one and recursing on the text after
     * it. The count is kept in matchCount rather than in return values, so an inner call that
     * finds nothing returns 0 while each outer level returns the shared total.
     */
    public int countOccurrences(String content, String contain) {

        int count = 0;
        if (content.indexOf(contain) != -1) { //  存在
            //  第一步，找出最左边的 .
            int i = content.indexOf(contain);
            if (content.indexOf(contain) != -1) {
                matchCount++;
                String substring = content.substring(i + contain.length());
                countOccurrences(substring, contain);
                count = matchCount;
            }
        }
        return count;
    }


    //  点击事件
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.btn_submit:

                // Only emptiness is checked here; the watcher already keeps submit disabled for
                // zero amounts.
                if (TextUtils.isEmpty(amountEt.getText().toString())) { //  转账金额
                    DialogUtils.showMessage(OnlineTransactionActivity.this, "转账金额不能为空");
                    return;
                }
                payWithDefaultCard();
                break;
        }
    }

    //  使用默认支付卡
    private void payWithDefaultCard() {

        // Amount in the 12-digit form built by formatAmount, e.g. "2.21" becomes "000000000221".
        String amount = formatAmount();

        // 设置参数
        JSONObject requestStr = new JSONObject();
        try {
            requestStr.put("9F66", "26C00000");                                         //  终端交易属性
            requestStr.put("9F02", amount);  //  交易金额
            requestStr.put("9F03", "000000000000");                                     //  其他金额
            requestStr.put("9F1A", "0156");                                             //  终端国家代码
            requestStr.put("95", "0000000800");                                         //  终端验证结果
            requestStr.put("5F2A", "0156");                                             //  交易货币代码
            // Transaction date in yyMMdd from the device clock; a US locale keeps the digits
            // ASCII.
            requestStr.put("9A", new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()));  //  交易日期
            requestStr.put("9C", "00");                                                 //  交易类型
            // Eight upper-case hex digits from a random 32-bit int; negative values print as two's
            // complement, so -1 gives "FFFFFFFF".
            requestStr.put("9F37", String.format(Locale.US, "%08X", new SecureRandom().nextInt()));  //  终端不可预知数


            //  使用默认支付卡
            List<? extends CPSPaymentCard> paymentCards = CpApplicationController.getInstance().getPaymentCards();
            // Returns before the mask dialog is shown, so nothing has to be dismissed on this
            // path.
            if (paymentCards.size() == 0) {
                //  非法操作
                ToastUtils.showLongToast(OnlineTransactionActivity.this,"您还没有云闪付卡，请先申请云闪付卡");
                return;
            }

            maskDialog.show();

            // Only the first card flagged as default is charged, and the call runs synchronously
            // inside the click handler. An empty result shows a failure toast, while a non-empty
            // one is only logged.
            for (CPSPaymentCard card : paymentCards) {
                if (card.isDefaultCard()) {
                        String gpoResult = CpApplicationController.getInstance().
                                startOnlineTransaction(card.getCardId(), requestStr.toString());
                    Logger.e("GPOResult:", gpoResult);
                    maskDialog.dismiss();
                    if (TextUtils.isEmpty(gpoResult)) {
                        ToastUtils.showLongToast(OnlineTransactionActivity.this, "交易失败");
                    }
                    return;
                }
            }

            //  请设置默认支付卡
            if (maskDialog != null && maskDialog.isShowing()) {
                maskDialog.dismiss();
                ToastUtils.showLongToast(OnlineTransactionActivity.this,"请设置默认支付卡");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if (maskDialog != null && maskDialog.isShowing()) {
                maskDialog.dismiss();
            }
            ToastUtils.showLongToast(OnlineTransactionActivity.this, "交易失败");
        }
    }

    //  格式化金额
    private String formatAmount() {

        String string = amountEt.getText().toString();  //  2.21
        String ss = string.replace(".", "");  //  221
        if (string.contains(".")) {
            if (string.length() - 1 - string.indexOf(".") == 1) {
                ss = ss + "0";
            } else if (string.length() - 1 - string.indexOf(".") == 0) {
                ss = ss + "00";
            }
        } else {
            ss = string + "00";
        }

        String s = "";
        int length = ss.length();
        if (length < 12) {
            for(int i = length; i < 12; i++) {
                s += "0";
            }
        }
        ss = s + ss;
        return ss;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
