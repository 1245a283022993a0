/*
 * Collects a bank card number and a six-digit PIN and submits a cloud card application through the
 * CpApplicationController singleton. The card number is either typed in or picked from a list the
 * server returns for request "1012". A picked card is shown masked, so its real number is kept in
 * selectedCardNo and sent whenever the field text contains '*'. Submitting first fetches a server
 * timestamp (request "1033"), which the PIN field uses to produce its value, then fills the
 * controller's shared applyCardInformation and calls requestCloudCard. The result comes back as a
 * local broadcast; on success the activity waits two seconds, then opens ActivationActivity with
 * the new card id.
 */
package com.melvitix.iap.ui.unionpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.iap.view.XEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvitix.powerenter.PEEditText;
import com.gieseckedevrient.android.pushclient.HcePushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyQuickPassActivity extends IAPRootActivity implements View.OnClickListener {
    /**
     * Card number field with space separators; after a pick it holds a masked number, so its text
     * alone is not the number to send.
     */
    private XEditText cardNoEditText;
    private ImageView cardNoImage;
    private PEEditText pinEditText;
    private Button submitButton;
    private TextWatcher textWatcher;

    /**
     * 卡数据
     */
    private ArrayList<String> cardNumbers = new ArrayList<>();
    /**
     * Cards whose state is "0", kept in the same order as cardNumbers so one picker index selects
     * the matching entry in both lists.
     */
    private ArrayList<Card> selectableCards = new ArrayList<>();
    /**
     * Full card list parsed from the last "1012" response, including cards that are not offered as
     * choices.
     */
    private List<Card> cards;
    /**
     * Index into selectableCards of the last picked card; it is 0 before any pick, so its use in
     * submitApplication also checks for masked text and the list size.
     */
    private int selectedIndex;
    /**
     * Unmasked number of the picked card, taken from the Card rather than from the displayed text.
     */
    private String selectedCardNo;

    /**
     * Card number actually sent, chosen in submitApplication from either the typed digits or the
     * picked card.
     */
    private String panNumber;

    /**
     * 提交基础信息
     *
     * @param timestamp 时间戳
     */
    private void submitApplication(String timestamp) throws Exception {

        // A '*' means the field still shows a picked card's masked number, e.g. "6222 **** ****
        // 1234", so the stored real number is sent; otherwise the typed digits are sent with
        // separators removed.
        if (cardNoEditText.getText().toString().contains("*")) {
            panNumber = selectedCardNo;
        } else {
            panNumber = cardNoEditText.getNonSeparatorText().trim().toString();
        }

        // These fields are written into the controller's shared applyCardInformation object, which
        // is then handed to requestCloudCard at the end of this method.
        CpApplicationController.getInstance().applyCardInformation.productCode = "1048080000011111";
        CpApplicationController.getInstance().applyCardInformation.captureMethod = "manual";
        CpApplicationController.getInstance().applyCardInformation.pan = panNumber;
        // The PIN value is produced from the server timestamp, so it can only be read here, after
        // request "1033" has answered.
        CpApplicationController.getInstance().applyCardInformation.verificationPin = pinEditText.getValue(timestamp);
        CpApplicationController.getInstance().applyCardInformation.phoneNo = UserManager.getInstance().getUser().getMobile();
        // Card mode "0" also sends the holder's real name and ID number. The mode is known only
        // for a card picked from the list (the field still shows its masked number).
        if (cardNoEditText.getText().toString().contains("*") && selectedIndex < selectableCards.size()
                && "0".equals(selectableCards.get(selectedIndex).getCardMode())) {
            CpApplicationController.getInstance().applyCardInformation.cardHolderName = UserManager.getInstance().getUser().getNickName();
            CpApplicationController.getInstance().applyCardInformation.cardHolderID = UserManager.getInstance().getUser().getIdCode();
        }

        // The mask dialog stays up until the apply receiver gets a success or fail broadcast, and
        // is dismissed there.
        maskDialog.show();
        CpApplicationController.getInstance().requestCloudCard(CpApplicationController.getInstance().applyCardInformation);
    }

    /**
     * Daemon timer created on a successful apply; onDestroy cancels it so the delayed switch to
     * ActivationActivity does not run after this activity is gone.
     */
    private Timer activationTimer;
    /**
     * Starts the CPS login step only while the controller's client is not initialized; otherwise
     * it does nothing.
     */
    private void checkCpsState() {
        if (!CpApplicationController.getInstance().isCpClientInitialized()) {
            ensureCpsLogin();
        }
    }

    private String loginUserName;//正在被登录到CPS的用户名。
    /**
     * Registered with LocalBroadcastManager in registerApplyReceiver and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver applyReceiver;

    private void registerApplyReceiver() {
        applyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The dialog is dismissed for every broadcast received, whether it reports success
                // or failure.
                if (maskDialog != null) {
                    maskDialog.dismiss();
                }
                // Action names carry the package name as a prefix, matching the filter registered
                // below.
                if ((getPackageName() + ":android.intent.action.register.cps.applysuccess").equals(intent.getAction())) {
                    final String cardId = intent.getStringExtra("cardId");
                    // A success broadcast without a card id is reported to the user as a failure.
                    if (!TextUtils.isEmpty(cardId)) {
                        // Detaches this activity from the controller at once; onDestroy only
                        // repeats this if the controller still holds an activity.
                        CpApplicationController.getInstance().unregisterApplyQuickPassActivity();
                        ToastUtils.showShortToast(ApplyQuickPassActivity.this, R.string.apply_success);
                        activationTimer = new Timer(true);
                        // The success toast appears first; 2000 ms later the timer thread starts
                        // ActivationActivity with the card id and finishes this activity.
                        activationTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ApplyQuickPassActivity.this, ActivationActivity.class);
                                intent.putExtra("cardId", cardId);
                                ActivityUtils.startActivity(ApplyQuickPassActivity.this, intent);
                                ActivityUtils.finishActivity(ApplyQuickPassActivity.this);
                            }
                        }, 2000);
                    } else {
                        ToastUtils.showLongToast(ApplyQuickPassActivity.this, "申请失败");
                    }
                } else if ((getPackageName() + ":android.intent.action.register.cps.applyfail").equals(intent.getAction())) {
                    // The failure text is whatever the sender put in the "errorMessage" extra.
                    ToastUtils.showLongToast(ApplyQuickPassActivity.this, intent.getStringExtra("errorMessage"));
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ":android.intent.action.register.cps.applysuccess");
        intentFilter.addAction(getPackageName() + ":android.intent.action.register.cps.applyfail");
        LocalBroadcastManager.getInstance(this).registerReceiver(applyReceiver, intentFilter);
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        cardNoEditText = (XEditText) findViewById(R.id.et_cardno);
        cardNoImage = (ImageView) findViewById(R.id.iv_cardno);
        pinEditText = (PEEditText) findViewById(R.id.et_pwd);

        // PIN length is limited to six characters, the same length the watcher below requires.
        PasswordInputHelper.setupPassword(pinEditText, 6);
        pinEditText.clear();
        cardNoImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cardNoEditText.setSeparator(" ");
        // Digits are grouped in fours, so "6222021234567890123" is shown as "6222 0212 3456 7890
        // 123"; the pattern covers up to 25 digits.
        cardNoEditText.setPattern(new int[]{4, 4, 4, 4, 4, 4, 1});

        // One watcher is shared by both fields, so the submit button is re-evaluated whenever
        // either field changes.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only when the separator-free card number passes isBankCardValid and the
                // PIN has exactly six characters.
                if (CommonUtils.isBankCardValid(cardNoEditText.getNonSeparatorText().toString().trim()) && pinEditText.getText().length() == 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        };
        cardNoEditText.addTextChangedListener(textWatcher);
        pinEditText.addTextChangedListener(textWatcher);
    }

    /**
     * 获取当前时间戳
     */
    private void requestTimestamp() {
        // Request "1033" is sent without parameters; its "Timestamp" value goes straight to
        // submitApplication, so every submit makes this round trip first.
        ApiRequest.postRequest(this, "1033", Integer.valueOf(0), null, new JsonCallback() {
            @Override
            public void execute(JSONObject object) throws Exception {
                String timestamp = object.getString("Timestamp");
                submitApplication(timestamp);
            }
        }, null, null);
    }

    /**
     * cps客户端注册
     */
    private void registerCps() {
        // Registration runs only when no registered user name is stored, or when it differs from
        // the stored login user name.
        String registeredUserName = GestureSettingHelper.getPreferenceOrDefault(this,
                "CPS_RegisteredUserName", "");
        if (TextUtils.isEmpty(registeredUserName)
                || !registeredUserName.equals(GestureSettingHelper.getPreference(this,
                "CPS_LoginUserName"))) {
            // 云闪付服务平台地址
            String cpsUrl = "https://203.0.113.10:11001/appgw/clientService/clientRegister";
            try {
                // A non-empty "cps_url" meta-data entry replaces the default address; if the
                // meta-data bundle is missing, the NullPointerException is caught and the default
                // stays.
                String metaUrl = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("cps_url");
                if (metaUrl != null && !metaUrl.isEmpty()) {
                    if (metaUrl.length() != 0) {
                        cpsUrl = metaUrl;
                    }
                }
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }

            // The push service is started on the application context on every registration
            // attempt, before the client check.
            Intent intent = new Intent(getApplicationContext(), HcePushService.class);
            getApplicationContext().startService(intent);
            if (!CpApplicationController.getInstance().isCpClientInitialized()) {
                try {
                    // The controller's userId is set from the stored login user name before
                    // initializeCpClient; an empty name skips initialization entirely.
                    loginUserName = GestureSettingHelper.getPreference(this, "CPS_LoginUserName");
                    if (!loginUserName.isEmpty() && !loginUserName.equals("")) {
                        CpApplicationController.getInstance().userId = loginUserName;

                        if (CpApplicationController.getInstance().isCpClientInitialized()) {
                            // The registered user id is compared without regard to case; a client
                            // registered to another user stops the process with a message.
                            if (!CpApplicationController.getInstance()
                                    .getRunningCpClient().getRegisterUserId()
                                    .equalsIgnoreCase(
                                            loginUserName)) {
                                ToastUtils.showLongToast(this, "本应用已经由用户注册云支付系统,您已经不能注册.");
                                return;
                            }
                            CpApplicationController.getInstance().userId = loginUserName;
                        }
                        CpApplicationController.getInstance().initializeCpClient();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ignored on fast double clicks. Loads the user's cards with request "1012" and offers only
     * those whose state is "0".
     */
    private void showCardPicker() {
        if (!CommonUtils.isFastDoubleClick()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("UserId", UserManager.getInstance().getUser().getUserId());
            params.put("Entrance", "");
            maskDialog.show();
            ApiRequest.postRequest(this, "1012", Integer.valueOf(0), params, new JsonCallback() {
                @Override
                public void execute(JSONObject object) {
                    // The "QuickList" array is parsed with Gson into Card objects.
                    JSONArray cardArray = JsonUtils.getJsonArray(object, "QuickList");
                    Gson gson = new Gson();
                    cards = gson.fromJson(cardArray.toString(), new TypeToken<List<Card>>() {
                    }.getType());
                    // Both lists are cleared and refilled together, so index i refers to the same
                    // card in each.
                    cardNumbers.clear();
                    selectableCards.clear();
                    for (Card card : cards) {
                        if ("0".equals(card.getCardState())) {
                            cardNumbers.add(card.getEncryptCardNo());
                            selectableCards.add(card);
                        }
                    }
                    com.lvfq.pickerview.c.a_2.a(ApplyQuickPassActivity.this, cardNumbers, new com.lvfq.pickerview.c.a_2.a_3() {
                        @Override
                        public void onClick(View v, int index) {
                            // The index is kept for the card-mode check in submitApplication; the
                            // field gets the masked number re-separated, while selectedCardNo gets
                            // the real number.
                            ApplyQuickPassActivity.this.selectedIndex = index;
                            String cardNo = cardNumbers.get(index).replace(" ", "");
                            cardNoEditText.setTextToSeparate(cardNo);
                            selectedCardNo = selectableCards.get(index).getCardNo();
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
        return R.layout.activity_apply_quick_pass;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("申请云闪付卡");
        getTitleBar().refreshLayout();
    }

    protected void initCpsListener() {
        // Registers this activity with the controller; this is undone on apply success and again
        // in onDestroy.
        CpApplicationController.getInstance().registerApplyQuickPassActivity(this);
    }

    @Override
    protected void initData() {
        // Views come first because the receiver and the controller callbacks act on them.
        initViews();
        registerApplyReceiver();
        initCpsListener();
        checkCpsState();
    }

    /**
     * cps客户端注册
     */
    public void ensureCpsLogin() {
        // With no registered user name stored, the full registerCps runs; otherwise the controller
        // gets that user name, and its storage cache is cleared if the name differs from the
        // stored login name. Exceptions here are swallowed.
        String userName = GestureSettingHelper.getPreferenceOrDefault(this, "CPS_RegisteredUserName", "");
        if (TextUtils.isEmpty(userName)) {
            this.registerCps();
        } else {
            try {
                CpApplicationController.getInstance().userId = userName;
                if (!userName.equals(GestureSettingHelper.getPreference(this, "CPS_LoginUserName"))) {
                    CpApplicationController.getInstance().cleanStorageCache();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(this);
                }
                break;
            case R.id.iv_cardno:
                showCardPicker();
                break;
            case R.id.btn_submit:
                // Submit validates the card field against selectedCardNo and checks the PIN; only
                // valid input starts requestTimestamp, which leads on to submitApplication.
                if (!CommonUtils.isFastDoubleClick()) {
                    //验证输入数据的合法性
                    FormValidator validator = new FormValidator.Builder(this)
                            .checkCard(cardNoEditText, selectedCardNo)
                            .checkPayPassword(pinEditText).build();
                    if (validator.isValid()) {
                        try {
                            requestTimestamp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending switch to ActivationActivity.
        if (activationTimer != null) {
            activationTimer.cancel();
        }
        if (CpApplicationController.getInstance().applyQuickPassActivity != null) {
            CpApplicationController.getInstance().unregisterApplyQuickPassActivity();
        }
        // Releases the PIN field and drops the reference.
        if (pinEditText != null) {
            pinEditText.onDestroy();
            pinEditText = null;
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(applyReceiver);
    }
}
