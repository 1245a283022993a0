/*
 * Runs a transfer screen that moves an amount from one card to another and shows the fee and the
 * amount received while the user types. initData builds the views, fetches a transfer token and
 * can prefill the paying card from the "card" intent extra. Each paying-card change calls
 * loadFeeRule, whose fee fields feed updateCost, and the amount watcher calls updateCost on every
 * valid edit. Submit runs checkInput, then a PIN dialog whose confirm posts the transfer with the
 * stored token. Card fields may show masked numbers containing '*', so the real numbers are kept
 * in newCardNo and oldCardNo.
 */
package com.melvitix.iap.ui.cardservice;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.bean.Card;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.cardmanager.CardManagerActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PinDialog;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.XEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;


import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the title-bar left icon, both card icons and the submit
 * button all reach onClick and are told apart by view id.
 */
public class CardTransferActivity extends IAPRootActivity implements View.OnClickListener {

    /**
     * Its digits are sent as NewCardNo, or newCardNo when the field holds a masked number; the PIN
     * prompt names this card's last four digits as the destination.
     */
    private XEditText payerEdit;//收款账号
    /**
     * Its digits are sent as OldCardNo, or oldCardNo when masked; losing focus reloads the fee
     * rule for this card, and the PIN hint asks for this card's password.
     */
    private XEditText payeeEdit;//付款账号

    private ImageView payerImage;//收款键
    private ImageView payeeImage;//付款键
    /**
     * Running total that countOccurrences adds into on each recursive step; it must be set to 0
     * before each top-level call or old counts carry over.
     */
    private int dotCount;

    private TextView costText;//手续费
    private Button submitButton;//确定
    private TextView realAmountText;//到账金额
    private EditText amountEdit;//转账金额
    private PinDialog pinDialog;
    /**
     * Rebuilt from each card-list response together with encryptCardNos, so a position picked in
     * one list indexes the same card in the other.
     */
    private List<Card> cardList = new ArrayList<Card>();//卡列表
    private ArrayList<String> encryptCardNos = new ArrayList<>();//卡号列表
    private String token;//token
    /**
     * Set only when a card is picked for the payer field; used instead of the field text when that
     * text is masked.
     */
    private String newCardNo;//新账号
    /**
     * Set from the intent card or the payee picker; it is both the fee-rule key and the OldCardNo
     * sent when the payee field is masked.
     */
    private String oldCardNo;//旧账号
    private String cardJson;//旧卡参数

    /**
     * All four amounts start at 0, and updateCost treats 0 as "not set", skipping that part of the
     * fee or clamp.
     */
    private Double feePercent = 0.0;//费率
    private Double fixFee = 0.0;//固定费率
    private Double feeMin = 0.0;//最低费率
    private Double feeMax = 0.0;//最高费率
    /**
     * Chooses the branch in updateCost: "1" fixed, "2" proportional, "3" proportional plus fixed,
     * "N" zero fee; it stays "N" until loadFeeRule replaces it.
     */
    private String calType = "N";//计费类型

    /**
     * Posts request "1054" with the card and user id; on a response it overwrites every fee field,
     * turning empty values into 0, so a rule from a previously chosen card never lingers.
     */
    private void loadFeeRule(String cardNo) {
        Map<String, String> map = new HashMap<>();
        map.put("CardNo", cardNo);
        map.put("UserId", UserManager.getInstance().getUser().getUserId());
        ApiRequest.postRequest(this, "1054", null, map, new JsonCallback() {
            @Override
            public void execute(JSONObject json) {
                calType = JsonUtils.getString(json, "CalType");

                // Each non-empty value goes through Double.parseDouble, so non-numeric text here
                // would throw NumberFormatException inside the callback.
                if (!TextUtils.isEmpty(JsonUtils.getString(json, "FeePerc"))) {
                    feePercent = Double.parseDouble(JsonUtils.getString(json, "FeePerc"));

                } else {
                    feePercent = 0.0;
                }
                if (!(TextUtils.isEmpty(JsonUtils.getString(json, "FixFee")))) {
                    fixFee = Double.parseDouble(JsonUtils.getString(json, "FixFee"));
                } else {
                    fixFee = 0.0;
                }
                if (!TextUtils.isEmpty(JsonUtils.getString(json, "FeeMin"))) {
                    feeMin = Double.parseDouble(JsonUtils.getString(json, "FeeMin"));

                } else {
                    feeMin = 0.0;
                }
                if (!TextUtils.isEmpty(JsonUtils.getString(json, "FeeMax"))) {
                    feeMax = Double.parseDouble(JsonUtils.getString(json, "FeeMax"));

                } else {
                    feeMax = 0.0;
                }
                // The rule can arrive after the user has typed an amount, so the displayed fee is
                // recomputed now; the empty check matters because updateCost parses the amount.
                if (!TextUtils.isEmpty(calType) && !TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                    updateCost(amountEdit.getText().toString().trim());


                }
            }
        }, null, null);
    }

    /**
     * Writes the fee to costText and amount minus fee to realAmountText, each rounded to cents by
     * Math.round(x * 100) / 100.0. Example, type "2", amount 1000, rate 0.005: 1000*0.005*100 =
     * 500, giving "5.0", stripped to "5"; with feeMin 10 the fee becomes "10.0", and the received
     * amount is 990. If no branch sets the fee (zero rates or an unknown calType), costText is
     * cleared and realAmountText keeps its old value.
     */
    private void updateCost(String amountCost) {
        String totalPer = "";
        if ("1".equals(calType)) {//固定费率
            if (fixFee != 0) {
                // Type "1" ignores the amount and is not stripped afterwards, so fixFee 2 shows as
                // "2.0".
                totalPer = String.valueOf(Math.round(fixFee * 100) / 100.0);


            }
        } else if ("2".equals(calType)) {//比例费率
            if (feePercent != 0) {
                totalPer = String.valueOf(Math.round(Double.parseDouble(amountCost.toString()) * feePercent * 100) / 100.0);
                // String.valueOf(double) switches to scientific notation at 1e7 and above, so such
                // results are rewritten with two plain decimals before the suffix checks and later
                // parseDouble calls.
                if (totalPer.contains("E")) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    //保留两位小数
                    totalPer = decimalFormat.format(Double.parseDouble(totalPer));
                }
                // endsWith(".0") is tested before ".00", so "8.00" falls through to the third
                // branch; replace removes every occurrence, not just the suffix.
                if (totalPer.endsWith(".0")) {
                    totalPer = totalPer.replace(".0", "");
                } else if (totalPer.endsWith(".")) {
                    totalPer = totalPer.replace(".", "");
                } else if (totalPer.endsWith(".00")) {
                    totalPer = totalPer.replace(".00", "");
                }
                // Clamps run after stripping in this branch, so a clamped fee keeps
                // String.valueOf's ".0" suffix, e.g. "10.0".
                if (feeMin != 0) {
                    if (Double.parseDouble(totalPer) < feeMin) {
                        totalPer = String.valueOf(feeMin);
                    }
                }
                if (feeMax != 0) {
                    if (Double.parseDouble(totalPer) > feeMax) {
                        totalPer = String.valueOf(feeMax);
                    }
                }
            }
        } else if ("3".equals(calType)) {
            // Needs both rate and fixed part; with either at 0 the fee stays empty, and the
            // isEmpty guards below keep the clamps from parsing "". Example: amount 200, rate
            // 0.01, fixFee 1 gives (2 + 1) * 100 = 300, which becomes "3.0", then "3", received
            // 197.
            if (fixFee != 0 && feePercent != 0) {
                totalPer = String.valueOf(Math.round((Double.parseDouble(amountCost.toString()) * feePercent + fixFee) * 100) / 100.0);

            }
            if (totalPer.contains("E")) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                //保留两位小数
                totalPer = decimalFormat.format(Double.parseDouble(totalPer));
            }
            if (feeMin != 0 && !TextUtils.isEmpty(totalPer)) {
                if (Double.parseDouble(totalPer) < feeMin) {
                    totalPer = String.valueOf(feeMin);
                }
            }
            if (feeMax != 0 && !TextUtils.isEmpty(totalPer)) {
                if (Double.parseDouble(totalPer) > feeMax) {
                    totalPer = String.valueOf(feeMax);
                }
            }
            if (totalPer.endsWith(".0")) {
                totalPer = totalPer.replace(".0", "");
            } else if (totalPer.endsWith(".")) {
                totalPer = totalPer.replace(".", "");
            } else if (totalPer.endsWith(".00")) {
                totalPer = totalPer.replace(".00", "");
            }
        } else if ("N".equals(calType)) {
            // Zero fee, so the received amount equals the typed amount after rounding.
            totalPer = "0";

        }

        costText.setText(totalPer);
        if (!TextUtils.isEmpty(totalPer)) {
            // Uses the fee text as displayed, so a clamped or stripped fee is what gets
            // subtracted.
            String realMoeny = String.valueOf(Math.round((Double.parseDouble(amountCost.toString()) - (Double.parseDouble(totalPer))) * 100) / 100.0);
            if (realMoeny.contains("E")) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                //保留两位小数
                realMoeny = decimalFormat.format(Double.parseDouble(realMoeny));
            }
            if (realMoeny.endsWith(".0")) {
                realMoeny = realMoeny.replace(".0", "");
            } else if (realMoeny.endsWith(".")) {
                realMoeny = realMoeny.replace(".", "");
            } else if (realMoeny.endsWith(".00")) {
                realMoeny = realMoeny.replace(".00", "");
            }
            // A fee larger than the amount would give a negative value; "0" is shown instead, and
            // checkInput rejects a received amount of "0".
            if (0.0 > Double.parseDouble(realMoeny)) {
                realAmountText.setText("0");
            } else {
                realAmountText.setText(realMoeny);
            }
        }
    }

    /**
     * The "card" extra is Card JSON; the field shows the masked number while oldCardNo keeps the
     * real one for fee lookup and the request. A non-null cardJson later makes a successful
     * transfer return to CardManagerActivity.
     */
    private void loadCardFromIntent() {
        cardJson = getIntent().getStringExtra("card");
        if (cardJson != null) {
            Gson gson = new Gson();
            Card card = gson.fromJson(cardJson, Card.class);
            payeeEdit.setTextToSeparate(CommonUtils.maskSensitive(card.getCardNo()));
            oldCardNo = card.getCardNo();
            loadFeeRule(oldCardNo);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        //收款账号
        payerEdit = (XEditText) findViewById(R.id.et_shou);
        payeeEdit = (XEditText) findViewById(R.id.et_fu);
        payerEdit.setSeparator(" ");
        payeeEdit.setSeparator(" ");
        // Groups the digits into six blocks of four and a final single digit, separated by spaces,
        // in both card fields.
        int[] pattern = new int[7];
        pattern[0] = 4;
        pattern[1] = 4;
        pattern[2] = 4;
        pattern[3] = 4;
        pattern[4] = 4;
        pattern[5] = 4;
        pattern[6] = 1;
        payerEdit.setPattern(pattern);
        payeeEdit.setPattern(pattern);
        //收款图标
        payerImage = (ImageView) findViewById(R.id.iv_shou);
        //付款图标
        payeeImage = (ImageView) findViewById(R.id.iv_fu);

        //金额框
        amountEdit = (EditText) findViewById(R.id.et_amount);
        // The keyboard allows digits and a decimal point; the watcher below still handles repeated
        // dots, leading zeros and extra decimals.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

//到账金额
        realAmountText = (TextView) findViewById(R.id.tv_amount_real);
//手续费
        costText = (TextView) findViewById(R.id.tv_card_trans_cost);
//确定按钮
        submitButton = (Button) findViewById(R.id.btn_submit);
        payeeImage.setOnClickListener(this);
        payerImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        amountEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the text to two decimals, e.g. "12.345": 6 - 1 - 2 = 3 > 2, so it becomes
                // "12.34". setText re-enters this watcher with the shortened text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                        updateCost(s.toString());
                    }
                }
                // A lone "." becomes "0." with the cursor after it; substring(0) is the whole
                // trimmed string.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                    updateCost(s.toString());
                }

                // A leading zero followed by a digit, e.g. "05", is cut back to "0"; "0.5" is left
                // alone.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                        updateCost(s.subSequence(0, 1).toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


                // Skips text that still has more than two decimals, since onTextChanged has
                // already replaced it and a fresh pass follows.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        return;
                    }
                }
                String temp = s.toString();
                // The condition reduces to length >= 2; single characters and empty text go to the
                // else branch below.
                if ((temp.length() >= 2) || (temp.length() == 3)) {
                    // Same leading-zero case as above ("05" becomes "0"), but here the fee and
                    // received amount are zeroed and submit is disabled.
                    if (temp.substring(0, 1).equals("0") && !temp.substring(1, 2).equals(".")) {
                        amountEdit.setText("0");
                        amountEdit.setSelection(1);
                        costText.setText("0");
                        realAmountText.setText("0");
                        submitButton.setEnabled(false);
                    } else {
                        // Resets the accumulator before counting; a second dot drops the last
                        // character, e.g. "1.2." becomes "1.2".
                        dotCount = 0;
                        int num = countOccurrences(s.toString(), ".");
                        if (num > 1) {
                            amountEdit.setText(s.toString().substring(0, temp.length() - 1));
                            amountEdit.setSelection(amountEdit.getText().toString().length());
                            updateCost(s.toString().substring(0, temp.length() - 1));

                        } else {


                            if (s.toString().equals("")) {
                                costText.setText("");
                                realAmountText.setText("");
                                submitButton.setEnabled(false);

                            } else if (s.toString().equals(".")) {
                                submitButton.setEnabled(false);
                                amountEdit.setText("");
                                amountEdit.setSelection(0);
                                costText.setText("");
                                realAmountText.setText("");
                            } else if (s.toString().equals("00")) {
                                amountEdit.setText("0");
                                amountEdit.setSelection(1);
                                costText.setText("0");
                                realAmountText.setText("0");
                                submitButton.setEnabled(false);
                            } else if (s.toString().equals("") || s.toString().equals("0") || s.toString().equals("0.") || s.toString().equals("0.0") || s.toString().equals("0.00") || s.toString().equals("0.000")) {
                                costText.setText("0");
                                realAmountText.setText("0");
                                submitButton.setEnabled(false);
                            } else {
                                String amount;
                                // A trailing dot is dropped before computing, e.g. "12." is priced
                                // as "12".
                                if (temp.length() > 1) {
                                    if (temp.substring(temp.length() - 1, temp.length()).equals(".")) {
                                        amount = s.toString().substring(0, temp.length() - 1);
                                    } else {
                                        amount = s.toString();
                                    }
                                } else {
                                    amount = s.toString();
                                }
                                updateCost(amount);
                                submitButton.setEnabled(true);

                            }
                        }
                    }

                } else {
                    // Handles empty or one-character text with the same cases as above; a single
                    // digit such as "5" reaches updateCost and enables submit.
                    if (s.toString().equals("")) {
                        costText.setText("");
                        realAmountText.setText("");
                        submitButton.setEnabled(false);
                    } else if (s.toString().equals(".")) {
                        submitButton.setEnabled(false);
                        amountEdit.setText("");
                        amountEdit.setSelection(0);
                        costText.setText("");
                        realAmountText.setText("");
                    } else if (s.toString().equals("00")) {
                        amountEdit.setText("0");
                        amountEdit.setSelection(1);
                        costText.setText("0");
                        realAmountText.setText("0");
                        submitButton.setEnabled(false);
                    } else if (s.toString().equals("") || s.toString().equals("0") || s.toString().equals("0.") || s.toString().equals("0.0") || s.toString().equals("0.00") || s.toString().equals("0.000")) {
                        costText.setText("0");
                        realAmountText.setText("0");
                        submitButton.setEnabled(false);
                    } else {
                        String amount;
                        if (temp.length() > 1) {
                            if (temp.substring(temp.length() - 1, temp.length()).equals(".")) {
                                amount = s.toString().substring(0, temp.length() - 1);
                            } else {
                                amount = s.toString();
                            }
                        } else {
                            amount = s.toString();
                        }
                        updateCost(amount);
                        submitButton.setEnabled(true);

                    }
                }


            }
        });
        // handleFocusChange runs first so the field keeps its own focus behaviour; only on losing
        // focus is the fee rule reloaded, from oldCardNo for masked text or from the typed digits
        // otherwise. The payer field has no such listener, so the fee depends on the paying card.
        payeeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                payeeEdit.handleFocusChange(view, b);
                if (!b) {
                    if (payeeEdit.getText().toString().contains("*")) {
                        loadFeeRule(oldCardNo);
                    } else {
                        loadFeeRule(payeeEdit.getNonSeparatorText().trim());
                    }
                }
            }
        }
        );
        // The token is fetched once here and sent with the transfer; a failed transfer replaces
        // it.
        fetchToken();
    }

    /**
     * Shows maskDialog and passes it to postRequest with request "1038"; the callback only stores
     * the Token field.
     */
    private void fetchToken() {
        maskDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("UserId", (UserManager.getInstance().getUser().getUserId()));
        ApiRequest.postRequest(CardTransferActivity.this, "1038", null, params, new JsonCallback() {
            @Override
            public void execute(JSONObject json) {
                token = JsonUtils.getString(json, "Token");
            }
        }, null, maskDialog);


    }

    /**
     * Fetches the user's card list (request "1012", field "QuickList") and rebuilds both lists;
     * the chosen position fills the payer field and newCardNo. Unlike the payee picker, it does
     * not reload the fee rule.
     */
    private void showPayerCardPicker() {
        Map params = new HashMap();
        params.put("UserId", (UserManager.getInstance().getUser().getUserId()));
        params.put("Entrance", "");


        maskDialog.show();
        ApiRequest.postRequest(this, "1012", 0, params,
                new JsonCallback() {
                    @Override
                    public void execute(JSONObject json) {
                        JSONArray quickList = JsonUtils.getJsonArray(json, "QuickList");
                        Gson gson = new Gson();
                        // A TypeToken is needed because List<Card> loses its element type at
                        // runtime, and Gson needs it to build Card objects.
                        cardList = gson.fromJson(quickList.toString(), new TypeToken<List<Card>>() {
                        }.getType());

                        encryptCardNos.clear();
                        for (Card card : cardList) {
                            encryptCardNos.add(card.getEncryptCardNo());


                        }


                        // Hands the masked numbers and a callback to a_2.a; the position given to
                        // onClick indexes both encryptCardNos and cardList.
                        com.lvfq.pickerview.c.a_2.a(CardTransferActivity.this, encryptCardNos,
                                new com.lvfq.pickerview.c.a_2.a_3() {
                            @Override
                            public void onClick(View v, int position) {
                                // Spaces are removed so the field can apply its own four-digit
                                // grouping.
                                String encryptCardNo = encryptCardNos.get(position).replace(" ", "");


                                payerEdit.setTextToSeparate(encryptCardNo);

                                newCardNo = cardList.get(position).getCardNo();

                            }


                        });

                    }
                }, null, maskDialog);
    }


    /**
     * Checks run in order and only the first failure is shown; true requires two valid, different
     * card numbers, a non-empty amount and a received amount other than "0". Numbers containing
     * '*' came from a picker or the intent and skip the hasValidChars check.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(payerEdit.getNonSeparatorText().trim())) {
            DialogUtils.showMessage(this, "收款账户不能为空");

        } else if (!CommonUtils.isBankCardValid(payerEdit.getNonSeparatorText().trim())) {
            DialogUtils.showMessage(this, "收款账户不正确");
        } else if (TextUtils.isEmpty(payeeEdit.getNonSeparatorText().trim())) {
            DialogUtils.showMessage(this, "付款账户不能为空");

        } else if (!CommonUtils.isBankCardValid(payeeEdit.getNonSeparatorText().trim())) {
            DialogUtils.showMessage(this, "付款账户不正确");

        } else if (payeeEdit.getNonSeparatorText().trim().equals(payerEdit.getNonSeparatorText().trim())) {
            DialogUtils.showMessage(this, "付款账号和收款账号不能一致");

        } else if (!payerEdit.getNonSeparatorText().trim().contains("*")) {

            if (!CardNoValidator.hasValidChars(payerEdit.getNonSeparatorText().trim())) {
                DialogUtils.showMessage(this, "收款卡号包含非法字符");
            } else if (!payeeEdit.getNonSeparatorText().trim().contains("*")) {
                if (!CardNoValidator.hasValidChars(payeeEdit.getNonSeparatorText().trim())) {
                    DialogUtils.showMessage(this, "付款卡号包含非法字符");
                } else if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    DialogUtils.showMessage(this, "转账金额不能为空");
                    return false;
                } else if ("0".equals(realAmountText.getText().toString())) {
                    DialogUtils.showMessage(this, "转账金额过低，无法转账");
                    return false;
                } else {
                    return true;
                }
            } else if (TextUtils.isEmpty(amountEdit.getText().toString())) {

                DialogUtils.showMessage(this, "转账金额不能为空");
                return false;
            } else if ("0".equals(realAmountText.getText().toString())) {
                DialogUtils.showMessage(this, "转账金额过低，无法转账");
                return false;
            } else {
                return true;
            }

        } else if ( (!payeeEdit.getNonSeparatorText().trim().contains("*"))) {
            if (!CardNoValidator.hasValidChars(payeeEdit.getNonSeparatorText().trim())) {
                DialogUtils.showMessage(this, "付款卡号包含非法字符");
            } else if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                DialogUtils.showMessage(this, "转账金额不能为空");
                return false;
            } else if ("0".equals(realAmountText.getText().toString())) {
                DialogUtils.showMessage(this, "转账金额过低，无法转账");
                return false;
            } else {
                return true;
            }


        } else if (TextUtils.isEmpty(amountEdit.getText().toString())) {

            DialogUtils.showMessage(this, "转账金额不能为空");
            return false;
        } else if ("0".equals(realAmountText.getText().toString())) {
            DialogUtils.showMessage(this, "转账金额过低，无法转账");
            return false;
        } else {
            return true;
        }
        // Reached by the branches above that show a message but do not return.
        return false;
    }

    /**
     * Builds the PIN dialog first and shows it last; the transfer request is only sent from
     * confirm, with the PIN entered there.
     */
    private void submitTransfer() {
        pinDialog = new PinDialog(this, new PinDialog.PasswordCallback() {
            @Override
            public void confirm(String pin) {
                Map<String, String> params = new HashMap<>();
                params.put("UserId", (UserManager.getInstance().getUser().getUserId()));
                // Masked text cannot be sent, so the real number stored by the picker is used
                // instead.
                if (payerEdit.getText().toString().contains("*")) {
                    params.put("NewCardNo", newCardNo);
                } else {
                    params.put("NewCardNo", payerEdit.getNonSeparatorText().trim());
                }

                if (payeeEdit.getText().toString().contains("*")) {
                    params.put("OldCardNo", oldCardNo);
                } else {
                    params.put("OldCardNo", payeeEdit.getNonSeparatorText().trim());
                }

                params.put("Pin", pin);
                params.put("Token", token);
                // Sends the amount text as typed, not the trimmed value updateCost priced.
                params.put("Amt", amountEdit.getText().toString());
                maskDialog.show();
                ApiRequest.postRequest(CardTransferActivity.this, "1026",
                        0, params, new JsonCallback() {
                            @Override
                            public void execute(JSONObject json) {
                                String balance = JsonUtils.getString(json, "Bal");
                                AlertView alertView = new AlertView("转账成功", "付款账户余额：" + balance + "元", null, new String[]{"确定"},
                                        null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        // Only a screen opened with a card extra returns to
                                        // CardManagerActivity; FLAG_ACTIVITY_CLEAR_TOP closes
                                        // activities above an existing instance of it in the task.
                                        if (!TextUtils.isEmpty(cardJson)) {
                                            Intent intent = new Intent(getRootActivity(), CardManagerActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            ActivityUtils.startActivity(getRootActivity(), intent);
                                        }
                                        finishWithAnimation();

                                    }
                                });
                                alertView.show();
                            }
                        }, new JsonCallback() {
                            @Override
                            public void execute(JSONObject json) {
                                // On failure the message is shown, submit is made clickable and a
                                // new token is fetched so a retry sends a fresh one; the PIN
                                // dialog is closed only after that token arrives.
                                String respMsg = JsonUtils.getString(json, ApiRequest.respMsgKey);
                                DialogUtils.showMessage(CardTransferActivity.this,
                                        respMsg);
                                submitButton.setClickable(true);
                                Map<String, String> params = new HashMap<>();
                                params.put("UserId", (UserManager.getInstance().getUser().getUserId()));
                                ApiRequest.postRequest(getRootActivity(), "1038", null, params, new JsonCallback() {
                                    @Override
                                    public void execute(JSONObject json) {
                                        token = JsonUtils.getString(json, "Token");

                                        if (pinDialog != null) {
                                            pinDialog.dismiss();
                                            pinDialog = null;
                                        }
                                    }
                                }, null, maskDialog);
                            }
                        }, maskDialog);
            }

            @Override
            public void cancel() {

            }
        });
        StringBuilder sb = new StringBuilder();

        String money;
        String s = amountEdit.getText().toString();
        if (!s.equals("")) {
            // Empty text is formatted as 0.0 so parseDouble never sees "".
            money = CommonUtils.formatAmount(Double.parseDouble(s));
        } else {
            money = CommonUtils.formatAmount(0.0);
        }
        // A formatted amount starting with "." gets a leading "0", e.g. ".50" becomes "0.50".
        if(money.substring(0,1).equals(".")){
            money="0"+money;
        }
        // Takes the last four characters of the separator-free payer text; checkInput has already
        // required a valid number there.
        sb.append("向中银通卡（").append(payerEdit.getNonSeparatorText().trim().substring(payerEdit.getNonSeparatorText().trim().length() - 4, payerEdit.getNonSeparatorText().trim().length()))
                .append("）转入")
                .append(money)
                .append("元");
        pinDialog.setMessage(sb.toString());
        pinDialog.setHint("请输入付款账号卡密码");
        pinDialog.show();
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cardservice_transfer;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("卡间转账");
    }

    @Override
    protected void initData() {

        // initViews must run first, because loadCardFromIntent writes into payeeEdit.
        initViews();
        loadCardFromIntent();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Left icon closes the screen, the card icons open the pickers, and submit runs checkInput
        // before submitTransfer.
        switch (v.getId()) {

            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.iv_shou:
                showPayerCardPicker();
                break;
            case R.id.iv_fu:
                showPayeeCardPicker();
                break;
            case R.id.btn_submit:
                // Repeated quick taps are ignored so only one PIN dialog and transfer start.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (checkInput()) {
                        submitTransfer();
                    }
                }
                break;
        }
    }

    /**
     * Same list handling as the payer picker, but behind a double-tap guard; the chosen card sets
     * oldCardNo and reloads the fee rule, keeping the fee tied to the paying card.
     */
    private void showPayeeCardPicker() {
        if (!CommonUtils.isFastDoubleClick()) {
            Map params = new HashMap();
            params.put("UserId", (UserManager.getInstance().getUser().getUserId()));
            params.put("Entrance", "");


            maskDialog.show();
            ApiRequest.postRequest(this, "1012", 0, params,
                    new JsonCallback() {
                        @Override
                        public void execute(JSONObject json) {
                            JSONArray quickList = JsonUtils.getJsonArray(json, "QuickList");
                            Gson gson = new Gson();
                            cardList = gson.fromJson(quickList.toString(), new TypeToken<List<Card>>() {
                            }.getType());

                            encryptCardNos.clear();
                            for (Card card : cardList) {
                                encryptCardNos.add(card.getEncryptCardNo());


                            }


                            com.lvfq.pickerview.c.a_2.a(CardTransferActivity.this, encryptCardNos,
                                    new com.lvfq.pickerview.c.a_2.a_3() {
                                @Override
                                public void onClick(View v, int position) {
                                    String encryptCardNo = encryptCardNos.get(position).replace(" ", "");


                                    payeeEdit.setTextToSeparate(encryptCardNo);
                                    oldCardNo = cardList.get(position).getCardNo();
                                    loadFeeRule(oldCardNo);

                                }


                            });

                        }
                    }, null, maskDialog);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a PIN dialog still open when the screen is destroyed and drops the reference.
        if (pinDialog != null) {
            pinDialog.dismiss();
            pinDialog = null;
        }
        super.onDestroy();
    }

    // Counts occurrences of val in s recursively; callers reset dotCount first
    public int countOccurrences(String s, String val) {
        int count = 0;
        if ((s.indexOf(val) != -1) && (s.indexOf(val) != -1)) {
            this.dotCount++;
            // Each match adds one to dotCount and recurses on the text after it; the inner return
            // values are discarded and the top call returns the final dotCount. Example: "1.2."
            // with "." counts 1, then 2, and returns 2.
            countOccurrences(s.substring(s.indexOf(val) + val.length()), val);
            count = dotCount;
        }

        return count;
    }

}
