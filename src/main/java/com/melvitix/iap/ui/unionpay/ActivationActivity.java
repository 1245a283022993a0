/*
 * Runs the activation screen for one payment card, identified by the "cardId" intent extra. On
 * open it registers a local broadcast receiver, registers itself with CpApplicationController and
 * asks at once for an activation code. Results from the controller come back as broadcasts whose
 * actions start with the package name. A code-sent broadcast starts a 60-second resend countdown,
 * and a failure broadcast shows its error message. A success broadcast makes the card the default
 * and, two seconds later, opens ApplyCompleteActivity. The masking wait dialog is shown before
 * each controller call and dismissed by any broadcast or by a caught exception.
 */
package com.melvitix.iap.ui.unionpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.XEditText;
import com.melvitix.iap.view.ToastUtils;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;
import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 云闪付卡激活界面
 * 
 */
public class ActivationActivity extends IAPRootActivity implements View.OnClickListener {

    private XEditText verifyCodeInput;
    private TextView verifyCodeButton;
    private Button submitButton;
    private TextWatcher verifyCodeWatcher;
    /**
     * A single timer carries every countdown task. onDestroy cancels it, and after that a
     * cancelled Timer rejects any new schedule call.
     */
    private Timer timer = new Timer();
    /**
     * Holds the most recently started countdown. stopCountdown cancels only this task, and the
     * field stays non-null after the cancel.
     */
    private TimerTask countdownTask;

    private BroadcastReceiver activationReceiver;
    private String cardId;
    private Button deleteButton;
    /**
     * Read from the "hasDelete" extra, defaulting to false. It decides only whether the revoke
     * button is shown.
     */
    private Boolean hasDelete = false;
    /**
     * Created fresh for each success broadcast, so its delayed navigation task runs on that
     * timer's own thread.
     */
    private Timer successTimer;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_activation;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setLeftButtonVisible();
        getTitleBar().setCenterTitleText("云闪付卡激活");
        getTitleBar().hideRightButton();
        // If the "cardId" extra is missing, this is null, and the null is passed unchanged to
        // every controller call on this screen.
        cardId = getIntent().getStringExtra("cardId");
        hasDelete = getIntent().getBooleanExtra("hasDelete", false);
    }

    /**
     * 启动60s验证码获取定时器
     */
    protected void startCountdown() {
        // Blocking clicks stops a new code request while the countdown runs; stopCountdown makes
        // the button clickable again.
        verifyCodeButton.setClickable(false);
        countdownTask = new CountdownTask();
        // There is no initial delay and the period is one second. The first run turns 60 into 59
        // and shows "59s", the run at 58 s shows "1s", and the run at 59 s ends the countdown.
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void initData() {
        initViews();
        if (hasDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        registerReceiver();

        bindCardClient();

        // The first code is requested without a tap, so the first countdown starts only when the
        // code-sent broadcast arrives.
        requestVerifyCode();
    }

    /**
     * 验证码获取结束
     */
    protected void stopCountdown() {
        // Before any countdown has started the field is null, and the button is left as it is.
        if (countdownTask != null) {
            countdownTask.cancel();
            verifyCodeButton.setClickable(true);
            verifyCodeButton.setText("获取激活码");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_verify_code:
            requestVerifyCode();
            break;
        case R.id.btn_submit:
            // The watcher already disables the button for an invalid code, but the code is checked
            // again here. The fast double-click guard keeps one tap from submitting twice.
            FormValidator formValidator = new FormValidator.Builder(this).checkVerifyCode(verifyCodeInput).build();
            if (!CommonUtils.isFastDoubleClick() && formValidator.isValid()) {
                // 提交验证码
                submitVerifyCode();
            }
            break;
        case R.id.btn_delete:
            showCancelDialog();
            break;
        case R.id.iv_left:
            finishWithAnimation();
            break;
        default:
            break;
        }
    }

    private void registerReceiver() {
        activationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each of the three filtered actions ends a pending request, so the wait dialog is
                // closed before the action is examined.
                if (maskDialog != null) {
                    maskDialog.dismiss();
                }
                // These action strings must match the ones added to the filter below, because the
                // same package-name prefix is built in both places.
                if ((getPackageName() + ":android.intent.action.register.cps.activitioncodesuccess").equals(intent.getAction())) {
                    startCountdown();
                    ToastUtils.showLongToast(ActivationActivity.this, "激活码已发送到" + UserManager.getInstance().getUser().getMobile());
                } else if ((getPackageName() + ":android.intent.action.register.cps.activitionfail").equals(intent.getAction())) {
                    ToastUtils.showLongToast(ActivationActivity.this, intent.getStringExtra("errorMessage"));
                } else if ((getPackageName() + ":android.intent.action.register.cps.activitionsuccess").equals(intent.getAction())) {
                    // The move to the result page is scheduled first, then the card is made the
                    // default. That two-second delay gives the synchronous provisionCard call time
                    // to finish before this activity is closed.
                    successTimer=new Timer();
                    successTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ActivationActivity.this, ApplyCompleteActivity.class);
                            ActivityUtils.startActivity(ActivationActivity.this, intent);
                            ActivityUtils.finishActivity(ActivationActivity.this);
                        }
                    }, 2000);
                    provisionCard();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ":android.intent.action.register.cps.activitioncodesuccess");
        intentFilter.addAction(getPackageName() + ":android.intent.action.register.cps.activitionfail");
        intentFilter.addAction(getPackageName() + ":android.intent.action.register.cps.activitionsuccess");
        LocalBroadcastManager.getInstance(this).registerReceiver(activationReceiver, intentFilter);
    }

    private void provisionCard() {
        try {
            // The card is looked up by cardId and set as the controller's default. Any exception
            // is printed and ignored, and the navigation already scheduled still happens.
            CPSPaymentCard paymentCard = CpApplicationController.getInstance().getPaymentCardWithId(cardId);
            CpApplicationController.getInstance().setDefaultPaymentCard(paymentCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindCardClient() {
        // Paired with unregisterActivationActivity in onDestroy.
        CpApplicationController.getInstance().registerActivationActivity(this);
    }

    private void initViews() {
        verifyCodeInput = (XEditText) findViewById(R.id.et_verify_code);
        verifyCodeButton = (TextView) findViewById(R.id.tv_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

        verifyCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The separator-free text is validated on every edit. Both the submit button's
                // look and its clickability follow the result.
                if (CardNoValidator.isVerifyCodeValid(verifyCodeInput.getNonSeparatorText())) {
                    submitButton.setBackgroundResource(R.drawable.ic_login_submit);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.ic_login_disable_submit);
                    submitButton.setClickable(false);
                }
            }
        };
        verifyCodeInput.addTextChangedListener(verifyCodeWatcher);
    }

    /**
     * 请求激活码
     */
    private void requestVerifyCode() {
        // The outcome arrives later as a broadcast. Only a synchronous exception is handled here,
        // by closing the dialog and showing a failure toast.
        maskDialog.show();
        try {
            CpApplicationController.getInstance().applyActivationCode(cardId);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != maskDialog) {
                maskDialog.dismiss();
            }
            ToastUtils.showLongToast(this, "获取失败");
        }
    }

    /**
     * 提交激活码
     */
    private void submitVerifyCode() {
        maskDialog.show();
        try {
            // The code is submitted without separators, the same form the watcher validates.
            CpApplicationController.getInstance().activateCard(cardId, verifyCodeInput.getNonSeparatorText());
        } catch (Exception e) {
            e.printStackTrace();
            if (null != maskDialog) {
                maskDialog.dismiss();
            }
            ToastUtils.showLongToast(this, "激活失败");
        }
    }

    /**
     * The Handler binds to the thread that builds the task. startCountdown runs from onReceive on
     * the main thread, so the posted view updates run there and not on the timer thread.
     */
    public class CountdownTask extends TimerTask {

        final Handler handler = new Handler();
        /**
         * The count is never reset, so every countdown uses a new task with a fresh 60.
         */
        int secondsLeft = 60;

        @Override
        public void run() {
            if (secondsLeft <= 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the count reaches 1 or less, every later tick posts this. The first
                        // call cancels the task, so the ticks stop there.
                        stopCountdown();
                    }
                });
            } else {
                secondsLeft--;
                final int seconds = secondsLeft;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        verifyCodeButton.setText(seconds + "s");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so no countdown posts to views being torn down. The
        // receiver and the controller registration are then released in reverse order of their
        // setup in initData.
        timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activationReceiver);
        Logger.d("onDestroy() begin.", new Object[0]);
        CpApplicationController.getInstance().unregisterActivationActivity();
        Logger.d("onDestroy() end.", new Object[0]);
    }

    private void showCancelDialog() {
        new AlertView.Builder().b("注销后将无法凭此云闪付卡办理退货，\n您确定注销吗？").a(new String[] { "确定" }).c("取消")
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Only position 0 goes on to cancelCard.
                        if (position == 0) {
                            cancelCard();
                        }
                    }
                }).setContext(ActivationActivity.this)
                .setStyle(AlertView.Style.Alert).build().show();
    }

    private void cancelCard() {
        try {
            maskDialog.show();
            // Success is not handled here; the controller later calls onCardDeleted. Only a
            // synchronous exception closes the dialog and shows a failure toast here.
            CpApplicationController.getInstance().revokeCard(cardId);

        } catch (Exception e) {
            e.printStackTrace();
            if (null != maskDialog) {
                maskDialog.dismiss();
            }
            ToastUtils.showLongToast(this, "注销失败");
        }

    }

    /**
     * 云闪付卡已注销（控制器在 CARD_DELETED 时调用）：关闭等待框，回到卡列表并关闭本页
     */
    public void onCardDeleted() {
        maskDialog.dismiss();
        ActivityUtils.startActivity(this, new Intent(this, MyUnionPayCardActivity.class));
        ActivityUtils.finishActivity(this);
    }

}
