/*
 * Collects cardholder details for a card password reset, requests an SMS verification code, and on
 * server acceptance passes the card number and ID data on to CardPwdResetStep2Activity. A single
 * TextWatcher re-checks all five input fields after every edit and enables or disables the submit
 * button. The card picker loads the user's cards from the server, shows each card's
 * getEncryptCardNo value in the card field and keeps that card's getCardNo value in cardNo.
 * Submission sends cardNo instead of the field text whenever the field contains '*'. A shared
 * Timer runs a CountdownTask that relabels the code button once per second, and onDestroy cancels
 * that Timer.
 */
package com.melvitix.iap.ui.cardservice;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.XEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the title bar back icon, the code button, the submit button and both picker
 * icons through the one onClick switch.
 */
public class CardPwdResetActivity extends IAPRootActivity implements View.OnClickListener {
    private TextView verifyCodeButton;
    private Button submitButton;

    private XEditText cardNoEdit, nameEdit, idNoEdit, phoneEdit, verifyCodeEdit;
    private ImageView cardNoIcon, idTypeIcon;
    /**
     * Real card number of the card last chosen in the picker. It is sent in place of the field
     * text whenever that text contains '*'.
     */
    private String cardNo;
    private int selectedCardIndex;
    /**
     * cards and encryptedCardNos are filled in the same order, so a picker index selects the
     * matching entry in both lists.
     */
    private List<Card> cards = new ArrayList<>();
    private ArrayList<String> encryptedCardNos = new ArrayList<>();
    /**
     * Option list for the ID type picker, created here with a single empty entry.
     */
    private ArrayList<String> cardNoList;

    /**
     * One Timer is shared by every countdown. It is cancelled and set to null in onDestroy.
     */
    private Timer timer = new Timer();
    private CountdownTask countdownTask;
    private TextWatcher inputWatcher;

    private TextView idTypeText;
    private String idType = "";

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cardpwd_reset;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().showLeftDrawable();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("");
    }

    @Override
    protected void initData() {
        initViews();
    }

    private void initViews() {
        cardNoEdit = (XEditText) findViewById(R.id.et_cardno);
        nameEdit = (XEditText) findViewById(R.id.et_name);
        idNoEdit = (XEditText) findViewById(R.id.et_idno);
        phoneEdit = (XEditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (XEditText) findViewById(R.id.et_verify_code);
        verifyCodeButton = (TextView) findViewById(R.id.tv_verify_code);
        cardNoIcon = (ImageView) findViewById(R.id.iv_cardno);
        idTypeText = (TextView) findViewById(R.id.tv_idtype);
        idTypeIcon = (ImageView) findViewById(R.id.iv_idtype);
        submitButton = (Button) findViewById(R.id.btn_submit);

        cardNoIcon.setOnClickListener(this);
        idTypeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        verifyCodeButton.setOnClickListener(this);
        // With the pattern 4,4,4,4,4,4,1 and a space separator, a 16-digit number is shown as four
        // groups of four, and up to 25 digits fit.
        cardNoEdit.setSeparator(" ");
        cardNoEdit.setPattern(new int[]{4, 4, 4, 4, 4, 4, 1});
        cardNoList = new ArrayList<>();
        cardNoList.add("");

        inputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is clickable only when all of these hold: the name is non-empty after
                // trimming, and the ID, card, phone and code checks pass on text with separators
                // stripped.
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())
                        && CardNoValidator.isIdCardValid(idNoEdit.getNonSeparatorText().toString().trim())
                        && CommonUtils.isBankCardValid(cardNoEdit.getNonSeparatorText().toString().trim())
                        && CommonUtils.isPhoneValid(phoneEdit.getNonSeparatorText().toString().trim())
                        && CardNoValidator.isVerifyCodeValid(verifyCodeEdit.getNonSeparatorText().toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                }
            }
        };

        // The same watcher is attached to all five fields, so an edit to any one of them
        // re-evaluates the whole form.
        cardNoEdit.addTextChangedListener(inputWatcher);
        idNoEdit.addTextChangedListener(inputWatcher);
        nameEdit.addTextChangedListener(inputWatcher);
        phoneEdit.addTextChangedListener(inputWatcher);
        verifyCodeEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * Any running task is cancelled first, so two tasks never count down the same button at once.
     * The new task runs immediately and then every 1000 ms.
     */
    protected void startCountdown() {
        verifyCodeButton.setClickable(false);
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
    }

    /**
     * The button is re-enabled and its text cleared only if a task was ever started.
     */
    protected void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            verifyCodeButton.setClickable(true);
            verifyCodeButton.setText("");
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        Map<String, String> params = new HashMap<>();
        params.put("Mobile", phoneEdit.getText().toString().trim());
        params.put("Type", "902");
        ApiRequest.postRequest(this, "1003", 0, params, new JsonCallback() {

            @Override
            public void execute(JSONObject jsonResponse) {

                DialogUtils.showMessage(CardPwdResetActivity.this, getResources().getString(R.string.verifycode_has_sended));
                // The countdown starts only after the server accepts the code request. A failed
                // request leaves the button clickable.
                startCountdown();
            }
        }, null, null);
    }

    /**
     * 弹出证件类型
     */
    private void showIdTypePicker() {
        // Ignores rapid repeat taps so the picker is not opened twice.
        if (!CommonUtils.isFastDoubleClick()) {
            com.lvfq.pickerview.c.a_2.a(this, cardNoList, new com.lvfq.pickerview.c.a_2.a_3() {

                @Override
                public void onClick(View view, int options) {
                    String tx = cardNoList.get(options);
                    idTypeText.setText(tx);
                    idType = "";
                }
            });
        }
    }

    private void submitResetRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        // Text with '*' means the field holds the picker's display value, so the real number in
        // cardNo is sent. Otherwise the typed digits are sent with their separators removed.
        if (cardNoEdit.getText().toString().contains("*")) {
            params.put("CardNo", cardNo);
        } else {
            params.put("CardNo", cardNoEdit.getNonSeparatorText().trim().toString());
        }
        params.put("UserName", nameEdit.getText().toString());
        params.put("IdType", "10");
        params.put("IdCode", idNoEdit.getText().toString());
        params.put("Mobile", phoneEdit.getText().toString());
        params.put("VerificationCode", verifyCodeEdit.getText().toString());
        // The same maskDialog is passed to postRequest along with the request.
        maskDialog.show();
        ApiRequest.postRequest(this, "1017", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                Intent intent = new Intent(CardPwdResetActivity.this, CardPwdResetStep2Activity.class);
                // The same '*' test as above decides which card number goes to step two, so the
                // request and step two receive the same value.
                if (cardNoEdit.getText().toString().contains("*")) {
                    intent.putExtra("CardNo", cardNo);
                } else {
                    intent.putExtra("CardNo", cardNoEdit.getNonSeparatorText().trim().toString());
                }
                intent.putExtra("IdCode", idNoEdit.getText().toString());
                intent.putExtra("IdType", "10");
                ActivityUtils.startActivity(CardPwdResetActivity.this, intent);
                // This form is finished after step two starts, so going back from step two does
                // not return here.
                ActivityUtils.finishActivity(CardPwdResetActivity.this);

            }
        }, null, maskDialog);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.tv_verify_code:
                // Only the phone field is validated before a code is requested.
                if (new FormValidator.Builder(this)
                        .checkMobile(phoneEdit)
                        .build()
                        .isValid()) {
                    sendVerifyCode();
                }
                break;
            case R.id.btn_submit:
                // Runs the checks in this order. checkCard also receives cardNo, the real number
                // of the card chosen in the picker.
                if (new FormValidator.Builder(this)
                        .checkName(nameEdit)
                        .checkIdCard(idNoEdit)
                        .checkCard(cardNoEdit, cardNo)
                        .checkMobile(phoneEdit)
                        .checkVerifyCode(verifyCodeEdit)
                        .build()
                        .isValid()) {
                    submitResetRequest();
                }
                break;
            case R.id.iv_cardno:
                showCardPicker();
                break;
            case R.id.iv_idtype:
                showIdTypePicker();
                break;
        }
    }

    private void showCardPicker() {
        if (!CommonUtils.isFastDoubleClick()) {
            Map<String, String> params = new HashMap<>();
            params.put("UserId", UserManager.getInstance().getUser().getUserId());
            params.put("Entrance", "");
            maskDialog.show();
            ApiRequest.postRequest(this, "1012", 0, params, new JsonCallback() {

                @Override
                public void execute(JSONObject jsonResponse) {
                    // The QuickList array is parsed into Card objects with Gson, replacing the
                    // previous list. The display list is then rebuilt in the same order, which
                    // keeps the picker indexes aligned with cards.
                    JSONArray cardJson = JsonUtils.getJsonArray(jsonResponse, "QuickList");
                    Gson gson = new Gson();
                    cards = gson.fromJson(cardJson.toString(), new TypeToken<List<Card>>() {
                    }.getType());
                    encryptedCardNos.clear();
                    for (Card card : cards) {
                        encryptedCardNos.add(card.getEncryptCardNo());
                    }
                    com.lvfq.pickerview.c.a_2.a(CardPwdResetActivity.this, encryptedCardNos,
                            new com.lvfq.pickerview.c.a_2.a_3() {

                        @Override
                        public void onClick(View view, int options) {
                            selectedCardIndex = options;
                            // Spaces are removed before setTextToSeparate reapplies the field's
                            // grouping pattern. For example, "1234 5678" becomes "12345678" and is
                            // grouped again by the field.
                            String tx = encryptedCardNos.get(options).replace(" ", "");
                            cardNoEdit.setTextToSeparate(tx);
                            // cardNo is taken from the same index as the display value, so the two
                            // always belong to the same card.
                            cardNo = cards.get(options).getCardNo();
                        }
                    });
                }
            }, null, maskDialog);
        }
    }

    /**
     * 验证码倒计时，每秒更新一次按钮文字
     */
    public class CountdownTask extends TimerTask {
        /**
         * The Handler binds to the looper of the thread that constructs the task, which is the
         * thread that calls startCountdown. The Timer thread's updates are posted there.
         */
        final Handler handler = new Handler();
        int secondsLeft = 60;

        @Override
        public void run() {
            // Trace: secondsLeft starts at 60. Runs 1 to 59 decrement it and show 59 down to 1.
            // Run 60, about 59 s in, finds 1 and posts stopCountdown, which cancels the task and
            // clears the text.
            if (secondsLeft <= 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCountdown();
                    }
                });
            } else {
                secondsLeft--;
                // Copies the current count into a final local, so the posted Runnable shows the
                // value from this tick.
                final int seconds = secondsLeft;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeButton.setText(seconds + "");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer also drops any scheduled countdown task, so no further posts reach
        // the destroyed screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
