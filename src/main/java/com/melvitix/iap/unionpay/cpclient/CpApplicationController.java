/*
 * Single shared controller that owns the card-emulation client (CPSClient) and links it to the
 * APDU path, the card screens and the client's callbacks. Screens register themselves, and the
 * first registration fixes the application context, which createCpClient needs before any client
 * call. getRunningCpClient creates, checks and starts the client, and starts HceClientService on a
 * fresh start; most operations go through it. processApdu keeps one currentTransaction across
 * APDUs, while the library's callbacks clear it and pass card and operation events to registered
 * screens by local broadcast or EventBus.
 */
package com.melvitix.iap.unionpay.cpclient;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.zyt.mobile.R;

import com.melvitix.iap.singleton.SingletonDefaults;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.unionpay.ActivationActivity;
import com.melvitix.iap.ui.unionpay.ApplyQuickPassActivity;
import com.melvitix.iap.ui.unionpay.MyUnionPayCardActivity;
import com.melvitix.iap.ui.unionpay.PaymentActivity;
import com.melvitix.iap.view.ToastUtils;
import com.gieseckedevrient.android.hceclient.CPSApplicationInterface;
import com.gieseckedevrient.android.hceclient.CPSApplyCardInformation;
import com.gieseckedevrient.android.hceclient.CPSClient;
import com.gieseckedevrient.android.hceclient.CPSClientImpl;
import com.gieseckedevrient.android.hceclient.CPSError;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;
import com.gieseckedevrient.android.hceclient.CPSPaymentTransaction;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import junit.framework.Assert;

/**
 * The CP Application controller.
 */
public class CpApplicationController implements CPSApplicationInterface, CPSClient.OnInitializeListener {
    static final String TAG = CpApplicationController.class.getSimpleName();

    /**
     * Public holder that callers fill in; no method of this class reads it.
     */
    public CPSApplyCardInformation applyCardInformation = new CPSApplyCardInformation();

    /**用户ID*/
    public String userId;
    /**
     * Registered screen references, each set by its register method and cleared by its unregister
     * method; the event callbacks use them to route results to the screen that is showing.
     */
    public ApplyQuickPassActivity applyQuickPassActivity;
    public ActivationActivity activationActivity;
    public MyUnionPayCardActivity myUnionPayCardActivity;
    /**
     * Transaction fed by processApdu, where null means a new one is started on the next APDU. It
     * is cleared on abort, on completion, on a transaction error, or when a SELECT arrives after
     * it has left STARTED.
     */
    private CPSPaymentTransaction currentTransaction;
    /**
     * Created on first use by createCpClient and dropped by closeCpClient, so the next use builds
     * a new one.
     */
    private CPSClient cpClient;
    private HomeActivity homeActivity;

    /**
     * Application context. setContext only fills it while it is still null, so the first non-null
     * context offered stays for the life of the controller.
     */
    Context context;
    private static CpApplicationController instance = null;
    /**选择支付的卡片*/
    private CPSPaymentCard selectedPaymentCard;

    /**
     * Creates the one instance on first call. It is synchronized on the class, so concurrent first
     * calls from the APDU thread and the UI get the same controller.
     */
    public static synchronized CpApplicationController getInstance() {
        if (instance == null) {
            Log.v(TAG, "getInstance() CpApplicationController is null -> creating new CpApplicationController.");
            instance = new CpApplicationController();
        }
        return instance;
    }

    /**
     * Fallback used when no home screen is registered: it opens PaymentActivity with the card id
     * and the amount as string extras, and the pan argument is not put in the intent.
     */
    private void startPaymentActivity(String cardId, String pan, BigDecimal amount)
    {
        Intent launchIntent = new Intent("android.intent.category.LAUNCHER");
        launchIntent.setClassName("cn.zyt.mobile", "com.melvitix.iap.ui.unionpay.PaymentActivity");
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is an application context,
        // not an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("cardId", cardId);
        launchIntent.putExtra("amount", amount.toString());
        context.startActivity(launchIntent);
    }

    /**
     * Throws if no context has been set. Otherwise it builds the client once through the library
     * factory, with this controller registered as the callback interface; later calls keep the
     * existing client.
     */
    private synchronized void createCpClient() throws Exception {
        if (context == null) {
            throw new Exception("Context has not been saved yet.");
        }

        if (cpClient == null) {
            Log.v(TAG, "createCpClientObject() creating the CPClient.");
            cpClient = CPSClientImpl.factory(context, this);
        }
    }

    /**
     * After close, the field is reset to null so the next createCpClient builds a fresh client.
     * HceClientService is also stopped if it is running.
     */
    private synchronized void closeCpClient() {
        if (cpClient != null) {
            cpClient.close();
            cpClient = null;
        }

        if (HceClientService.getInstance() != null) {
            Log.v(TAG, "closeCpClient() closing the CpClientService.");
            HceClientService.getInstance().stopHceService();
        }
    }

    /**
     * Linear search over getPaymentCards that returns null when no card id matches. Any failure to
     * get a running client is thrown to the caller.
     */
    public CPSPaymentCard getPaymentCardWithId(String cardId) throws Exception {
        for (CPSPaymentCard card : getPaymentCards()) {
            if (card.getCardId().equals(cardId)) {
                Log.v(TAG, "getPaymentCardWithId() card exists");
                return card;
            }
        }
        return null;
    }

    /**
     * Returns the library's result string, or an empty string if the client cannot be obtained or
     * the call throws.
     */
    public synchronized String startOnlineTransaction(String cardId, String des) {

        Log.v(TAG, "startOnlineTransaction()");

        String strTransaction;
        try {
            strTransaction = getRunningCpClient().
                    startOnlineTransaction(cardId, des);
        } catch (Exception e) {
            strTransaction = "";
            e.printStackTrace();
        }
        Log.v(TAG, "startOnlineTransaction() result" + strTransaction);
        return strTransaction;
    }

    /**
     * Acts only when the client is initialized and no transaction exists. If no card is selected
     * it uses the library's default card. A locked or inactivated card is refused with a toast. A
     * card with zero key tokens opens the payment screen instead, and only a usable card starts a
     * contactless transaction.
     */
    public synchronized void startPaymentTransaction(Context context) throws Exception {
        Log.v(TAG, "startPaymentTransaction() begin.");

        if (isCpClientInitialized() && currentTransaction == null) {
            if (selectedPaymentCard == null) {
                Log.v(TAG, "startPaymentTransaction() payment card is not selected. Using the default card.");
                selectedPaymentCard = getRunningCpClient().getDefaultPaymentCard();
            }

            if (selectedPaymentCard != null) {
                if (selectedPaymentCard.getState() == CPSPaymentCard.CardState.LOCKED) {
                    ToastUtils.showLongToast(context, "卡片已锁定");
                    return;
                }else if(selectedPaymentCard.getState() == CPSPaymentCard.CardState.INACTIVATED){
                    ToastUtils.showLongToast(context, "卡片未激活");
                    return;
                }

                // With no key tokens left, no transaction is started. The phone vibrates for one
                // second and PaymentActivity opens with withoutNet=true and the card id.
                if(selectedPaymentCard.getKeyTokensCount() == 0) {
                    ToastUtils.showLongToast(context, "网络连接出错，请确保网络通畅！");
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                    //支付逻辑
                    Intent intent = new Intent(getContext(), PaymentActivity.class);
                    intent.putExtra("withoutNet",true);
                    intent.putExtra("cardId", selectedPaymentCard.getCardId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    return;
                }

                // This sets currentTransaction, which processApdu then feeds with the incoming
                // APDU.
                currentTransaction = selectedPaymentCard.startPaymentTransaction(
                        CPSPaymentCard.PaymentMode.CONTACTLESS_PAYMENT);
            }else{
                ToastUtils.showLongToast(context, "请先设置默认卡");
            }
        }

        Log.v(TAG, "startPaymentTransaction() end.");
    }


    /**
     * Each register method stores its screen and offers the screen's application context to
     * setContext, which keeps only the first one.
     */
    public synchronized void registerHomeScreenActivity(HomeActivity activity) {
        homeActivity = activity;
        setContext(homeActivity.getApplicationContext());
    }

    public synchronized void registerActivationActivity(ActivationActivity activity) {
        activationActivity = activity;
        setContext(activationActivity.getApplicationContext());

    }

    public synchronized void registerApplyQuickPassActivity(ApplyQuickPassActivity activity) {
        applyQuickPassActivity = activity;
        setContext(applyQuickPassActivity.getApplicationContext());
    }


    public synchronized void registerMyUnionPayCardActivity(MyUnionPayCardActivity activity) {
        myUnionPayCardActivity = activity;
        setContext(myUnionPayCardActivity.getApplicationContext());
    }

    /**
     * True while at least one screen is registered. onOperationEvent uses it to decide whether to
     * show the no-network toast.
     */
    public synchronized boolean hasActiveUi() {
        return homeActivity != null || activationActivity != null || applyQuickPassActivity != null || myUnionPayCardActivity != null;
    }

    /**
     * When the client is not initialized this shows a toast and returns normally, whereas the
     * activation and revoke methods throw.
     */
    public void requestCloudCard(CPSApplyCardInformation info) throws Exception {
        if (!isCpClientInitialized()) {
            Log.e(TAG, "requestCloudCard() error: the CP client is not initialized. ");
            CpUtils.showToast("未进行实例化");
        } else {
            getRunningCpClient().applyCard(info);
        }

        Log.v(TAG, "requestCloudCard() end.");
    }

    /**
     * Called after a successful transaction. A registered home screen handles the payment;
     * otherwise PaymentActivity is launched directly.
     */
    public void launchPayment(String strCardId, String strPan, BigDecimal amount) {
        if (homeActivity != null) {
            homeActivity.startPayment(strCardId, strPan, amount);
        } else {
            startPaymentActivity(strCardId, strPan, amount);
        }
    }

    /**
     * The chosen card becomes the one used for the next contactless transaction only if the
     * library accepts it.
     */
    public boolean setDefaultPaymentCard(CPSPaymentCard paymentCard) throws Exception {
        if (!isCpClientInitialized()) {
            throw new Exception("CP Client is not initialized.");
        }
        boolean res = getRunningCpClient().setDefaultPaymentCard(paymentCard);
        if (res) {
            selectedPaymentCard = paymentCard;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Runs on the APDU service's worker thread and returns the bytes to send back. It returns null
     * when there is no client or no transaction, or when an exception is caught. The steps are:
     * ensure the client exists and is started, drop a finished transaction when a SELECT arrives,
     * start a transaction if there is none, then let the transaction answer.
     */
    public byte[] processApdu(byte[] apdu, Context context) {
        byte[] response = null;
        String strResponse = null;
        CpUtils.bytesToHex(apdu, false);
        try {
            createCpClient();

            if (cpClient==null) {
                System.out.println("==HceClientService==cps库获取失败");
                return response;
            }

        // This path calls start without first checking isInitialized, unlike getRunningCpClient.
        // When start returns ERROR_NONE, HceClientService is started.
        if (cpClient.getState() != CPSClient.ClientState.READY) {
                CPSError startError = cpClient.start();
                if (startError == CPSError.ERROR_NONE) {
                    System.out.println("==HceClientService==CPSError.ERROR_NONE");
                    Intent intent = new Intent(getContext(), HceClientService.class);
                    context.startService(intent);
                } else if (startError == CPSError.ERROR_ALREADY_STARTED) {
                    System.out.println("==HceClientService==CPS启动失败");
                }else {
                    System.out.println("==HceClientService==CPS启动成功");
                }
            }

            if (currentTransaction != null) {
                // A command whose first two bytes are 00 A4 is an ISO 7816 SELECT, which opens a
                // new card session, and more than four bytes are required so the header is
                // complete. For example, 00 A4 04 00 ... arriving while the previous transaction
                // is no longer STARTED sets currentTransaction to null, so a fresh one is started
                // below.
                if (apdu != null && apdu.length > 4 && apdu[0] == 0x0 && apdu[1] == (byte)0xA4) {
                    if (currentTransaction.getState() != CPSPaymentTransaction.TransactionState.STARTED) {
                        currentTransaction = null;
                    }
                }
            }

            // startPaymentTransaction can still leave currentTransaction null, for example for a
            // locked card or a card with no key tokens.
            if (currentTransaction == null) {
                Log.v(TAG, "processCommandApdu() There is no current transaction. Starting a new one.");
                try {
                    startPaymentTransaction(context);
                } catch (Exception e) {
                    Log.e(TAG, "processCommandApdu() Could not start a transaction. Exception: " + e);
                }
            }

            if (currentTransaction != null) {
                response = currentTransaction.processCommandApdu(apdu);
                strResponse = CpUtils.bytesToHex(response, false);
            } else {
                ToastUtils.showLongToast(context, "currentTransaction为空");
                return response;
            }

        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

        Log.v("HCE", "processCommandApdu() end. response: " + strResponse);
        return response;
    }

    /**
     * Throws if the client is already initialized. Otherwise initialization runs against
     * getServerUrl(), and its outcome arrives in onInitializeCompleted.
     */
    public synchronized void initializeCpClient() throws Exception {
        createCpClient();

        if (cpClient.isInitialized()) {
            throw new IOException("CP client is already initialized. You can simply call start().");
        }
        cpClient.initialize(getServerUrl(), this);

    }

    /**
     * Only the first non-null context is kept; later calls are ignored.
     */
    public synchronized void setContext(Context context1) {
        if (context == null) {
            context = context1;
        }
    }

    /**
     * applyActivationCode, activateCard and revokeCard follow one pattern: throw when the client
     * is not initialized, otherwise forward the call to the running client.
     */
    public void applyActivationCode(String activitionCode) throws Exception{
        if (!isCpClientInitialized()) {
            Log.e(TAG, "requestCloudCard() error: the CP client is not initialized. ");
            throw new Exception("CP Client is not initialized.");
        } else {
            getRunningCpClient().applyActivationCode(activitionCode);
        }

        Log.v(TAG, "requestCloudCard() end.");
    }

    public void activateCard(String activitionCode, String verificationCode) throws Exception{
        if (!isCpClientInitialized()) {
            Log.e(TAG, "requestCloudCard() error: the CP client is not initialized. ");
            throw new Exception("CP Client is not initialized.");
        } else {
            getRunningCpClient().activateCard(activitionCode, verificationCode);
        }

        Log.v(TAG, "requestCloudCard() end.");
    }

    public void revokeCard(String cardId) throws Exception{
        if (!isCpClientInitialized()) {
            Log.e(TAG, "requestCloudCard() error: the CP client is not initialized. ");
            throw new Exception("CP Client is not initialized.");
        } else {
            getRunningCpClient().revokeCard(cardId);
        }

        Log.v(TAG, "requestCloudCard() end.");

    }

    /**
     * Calls getRunningCpClient first so the client is created and, when possible, started; any
     * exception from that call is only logged. The answer then comes from the client's own
     * isInitialized, and it stays true if no client object exists.
     */
    public synchronized boolean isCpClientInitialized() {
        boolean isInitialized = true;

        try {
            getRunningCpClient();
        } catch (Exception e) {
            Log.v(TAG, "isCpClientInitialized() not initialized, exception: " + e);
        }

        if (cpClient != null) {
            isInitialized = cpClient.isInitialized();
        }

        return isInitialized;
    }

    /**
     * Returns true when no running client can be obtained; otherwise it returns the result of the
     * library's storage cleanup.
     */
    public boolean cleanStorageCache() {

        boolean result = true;

        CPSClient cpsClient = null;
        try {
            cpsClient = CpApplicationController.getInstance().getRunningCpClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if( cpsClient != null) {
            result = cpsClient.cleanStorageCacheJNI();
        }

        return result;
    }

    /**
     * Central accessor. It creates the client if needed, throws if the client is not initialized,
     * and starts it when it is not READY. A fresh start (ERROR_NONE) also starts HceClientService,
     * ERROR_ALREADY_STARTED is accepted, and any other error throws.
     */
    public synchronized CPSClient getRunningCpClient() throws Exception {
        createCpClient();

        if (!cpClient.isInitialized()) {
            closeCpClientWhenPossible();
            throw new Exception("CP Client has not been initialized.");
        }

        if (cpClient.getState() != CPSClient.ClientState.READY) {
            CPSError startError = cpClient.start();
            if (startError == CPSError.ERROR_NONE) {
                Log.v(TAG, "getRunningCpClient() start successful. Starting also the CpClientService.");
                Intent intent = new Intent(context, HceClientService.class);
                context.startService(intent);

            } else if (startError != CPSError.ERROR_ALREADY_STARTED) {
                Log.e(TAG, "getRunningCpClient() could not start the CP Client. error: " + startError);
                throw new Exception("Could not start the CP Client.");
            }
        }

        return cpClient;
    }

    /**
     * Aborts any STARTED transaction and clears the selected card before closing, so the next
     * session falls back to the default card.
     */
    public synchronized void closeCpClientWhenPossible() {
        if (cpClient != null && cpClient.isInitialized()) {
            abortPaymentTransaction();
            selectedPaymentCard = null;
            closeCpClient();
        } else {
            Log.w(TAG, "closeCpClientWhenPossible() CP Client is not running.");
        }
    }

    /**
     * Goes through the singleton rather than this; the two are the same object once getInstance
     * has created it.
     */
    public List<? extends CPSPaymentCard> getPaymentCards() throws Exception {
        return CpApplicationController.getInstance().getRunningCpClient().getPaymentCards();
    }

    @Override
    public String getUserId() {
        // An explicitly set userId takes precedence. Otherwise it returns the stored registered
        // user name, or an empty string.
        if( !TextUtils.isEmpty(userId)){
            return userId;
        }

          return GestureSettingHelper.getPreferenceOrDefault(context, "CPS_RegisteredUserName", "");

    }

    /**
     * Prefers a non-empty URL typed on the registered home screen; otherwise it uses the fixed
     * registration endpoint.
     */
    protected String getServerUrl() {
        String serverUrl = null;

        if (homeActivity != null) {
            serverUrl = homeActivity.getServerUrlFromInput();
            if (serverUrl != null && !serverUrl.isEmpty()) {
                Log.v(TAG, "getServerUrl() using the server URL from the HomeScreenActivity.");
            }
        }

        if (serverUrl == null || serverUrl.isEmpty()) {
            serverUrl = "https://203.0.113.10:11001/appgw/clientService/clientRegister";
        }

        return serverUrl;
    }

    /**
     * Only a STARTED transaction is aborted and cleared. A transaction in any other state stays in
     * currentTransaction.
     */
    public synchronized void abortPaymentTransaction() {
        if (currentTransaction != null && currentTransaction.getState() == CPSPaymentTransaction.TransactionState.STARTED) {
            currentTransaction.abortPaymentTransaction(CPSPaymentTransaction.AbortReason.APPLICATION_ABORT);
            currentTransaction = null;
            Log.v(TAG, "abortPaymentTransaction() transaction aborted.");
        } else {
            Log.v(TAG, "abortPaymentTransaction() no transaction ongoing.");
        }
    }

    /**
     * The assertion throws when no context has been set, so a screen must register or a context
     * must be set before this is called.
     */
    public synchronized Context getContext() {
        Assert.assertTrue("Application context is not set.", context != null);

        return context;
    }

    public synchronized void unregisterApplyQuickPassActivity() {
        Log.v(TAG, "unregisterApplyQuickPassActivity()");
        applyQuickPassActivity = null;
    }


    /**
     * Leaving the home screen also closes the client, which the other unregister methods do not
     * do.
     */
    public synchronized void unregisterHomeScreenActivity() {
        Log.v(TAG, "unregisterHomeScreenActivity()");
        homeActivity = null;

        closeCpClientWhenPossible();
    }

    public synchronized void unregisterActivationActivity() {
        Log.v(TAG, "unregisterActivationActivity()");
        activationActivity = null;

    }

    public synchronized void unregisterMyUnionPayCardActivity() {
        myUnionPayCardActivity = null;
    }

    public synchronized HomeActivity getHomeActivity() {
        return homeActivity;
    }

    @Override
    public void onClientEvent(ClientEvent clientEvent) {
        Log.v(TAG, "onClientEvent() begin. clientEvent: " + clientEvent);

        // Client state events are only logged.
        switch (clientEvent) {
            case INITIALIZING:
                Log.e("HCETEST", "INITIALIZING");
                break;

            case READY:
                Log.e("HCETEST", "READY");
                break;

            case REVOKED:
                Log.e("HCETEST", "REVOKED");
                break;

            case SUSPENDED:
                Log.e("HCETEST", "SUSPENDED");
                break;
        }

        Log.v(TAG, "onClientEvent() end.");
    }


    @Override
    public void onInitializeCompleted(CPSError error, String errorMessage) {
        Log.v(TAG, "onInitializeCompleted() begin. HceError: " + error + ", errorMessage: " + errorMessage);


            // Passes the initialize result to the home screen only when one is registered.
            try {
                if (homeActivity != null) {
                    homeActivity.setInitializeResult(error, errorMessage);
                }
            } catch (NullPointerException ex) {
                Log.w(TAG, "onClientOpenCompleted() can't show result on home screen because it's not running. Exception: " + ex);
            }


        Log.v(TAG, "onInitializeCompleted() end.");
    }

    @Override
    public void onPaymentCardError(CPSError paymentCardError, CPSPaymentCard paymentCard, String errorMessage) {
        // Removes the bracketed source tags from the library message, and replaces the whole
        // message with fixed text for a duplicate card application. The message then goes to the
        // apply screen if it is registered, otherwise to the activation screen.
        if (errorMessage.contains("[发卡行]")) {
            errorMessage = errorMessage.replace("[发卡行]", "");
        }

        if (errorMessage.contains("[云平台]")) {
            errorMessage = errorMessage.replace("[云平台]", "");
        }

        if (CPSError.ERROR_CARD_APPLY_DUPLICATION == paymentCardError) {
            errorMessage = "您只能申领一张中银通云闪付卡";
        }

        if (applyQuickPassActivity != null) {
            // Each action string is the package name plus a fixed suffix, and it is sent through
            // LocalBroadcastManager, so only receivers in this process get it.
            Intent intent = new Intent(applyQuickPassActivity.getPackageName() + ":android.intent.action.register.cps.applyfail");
            intent.putExtra("errorMessage", errorMessage);
            LocalBroadcastManager.getInstance(applyQuickPassActivity).sendBroadcast(intent);
        }else if(activationActivity != null){
            Intent intent = new Intent(activationActivity.getPackageName() + ":android.intent.action.register.cps.activitionfail");
            intent.putExtra("errorMessage", errorMessage);
            LocalBroadcastManager.getInstance(activationActivity).sendBroadcast(intent);
        }
    }

    @Override
    public void onOperationError(CPSError operationError, String errorMessage) {
    }


    @Override
    public void onPaymentCardEvent(PaymentCardEvent paymentCardEvent, CPSPaymentCard paymentCard) {
        // CARD_ADDED and the two activation events broadcast to the apply or activation screen
        // without a null check, so that screen must be registered when the event arrives. Suspend,
        // resume and delete post the SingletonDefaults instance on EventBus only while the card
        // list screen is registered; delete also notifies a registered activation screen.
        switch (paymentCardEvent) {
            case CARD_ADDED:
                Intent intent = new Intent(applyQuickPassActivity.getPackageName() + ":android.intent.action.register.cps.applysuccess");
                intent.putExtra("cardId", paymentCard.getCardId());
                LocalBroadcastManager.getInstance(applyQuickPassActivity).sendBroadcast(intent);
                break;
            case CARD_ACTIVATION_CODE_APPLIED:
                Intent activitionBroadcast = new Intent(activationActivity.getPackageName() + ":android.intent.action.register.cps.activitioncodesuccess");
                LocalBroadcastManager.getInstance(activationActivity).sendBroadcast(activitionBroadcast);
                break;

            case CARD_ACTIVATED:
                com.orhanobut.logger.Logger.e("CARD_ACTIVATED", new Object[0]);
                CpUtils.showToast("卡片激活成功");
                Intent activitionSuccess = new Intent(activationActivity.getPackageName() + ":android.intent.action.register.cps.activitionsuccess");
                LocalBroadcastManager.getInstance(activationActivity).sendBroadcast(activitionSuccess);
                break;

            case CARD_SUSPENDED:
                if (myUnionPayCardActivity != null) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(SingletonDefaults.getInstance());
                }

                break;

            case CARD_RESUMED:
                if (myUnionPayCardActivity != null) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(SingletonDefaults.getInstance());
                }
                break;

            case CARD_DELETED:
                if (myUnionPayCardActivity != null) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(SingletonDefaults.getInstance());
                }
                if (activationActivity != null) {
                    ToastUtils.showShortToast(activationActivity, R.string.delete_success);
                    activationActivity.onCardDeleted();
                }
                com.orhanobut.logger.Logger.e("CARD_DELETED", new Object[0]);

                break;

            case KEY_TOKENS_RECEIVED:
                com.orhanobut.logger.Logger.e("KEY_TOKENS_RECEIVED", new Object[0]);
                break;

            default:
                break;
        }

        Log.v(TAG, "onPaymentCardEvent() end.");
    }



    @Override
    public void pushNotificationIdArrived() {

    }

    @Override
    public void onOperationEvent(OperationEvent operationEvent) {
        com.orhanobut.logger.Logger.d(TAG, "onOperationEvent() begin. event: " + operationEvent);

        // The no-network event shows a toast only while some screen is registered.
        // USER_DATA_CLEANED broadcasts through the home screen, which must be registered.
        switch (operationEvent) {
            case OPERATION_PENDING_NO_NETWORK:
                Log.w(TAG, "onOperationEvent() no network available.");

                if (hasActiveUi())
                    CpUtils.showToast("Internet connection is required. Please enable internet connection if possible.");

                break;
            case USER_DATA_CLEANED:
                Intent intent = new Intent(homeActivity.getPackageName() + ":android.intent.action.register.cps");
                LocalBroadcastManager.getInstance(homeActivity).sendBroadcast(intent);

                break;
            default:
                break;
        }

        Log.v(TAG, "onOperationEvent() end.");
    }


    @Override
    public void onPaymentTransactionError(CPSError paymentTransactionError,
                                          CPSPaymentTransaction paymentTransaction, String errorMessage) {
        Log.v(TAG, "onPaymentTransactionError() begin. HceError: " + paymentTransactionError + ", errorMessage: " + errorMessage);

        // Any transaction error clears the transaction, so the next APDU starts a new one.
        currentTransaction = null;

        Log.v(TAG, "onPaymentTransactionError() end.");
    }

    @Override
    public void onPaymentTransactionEvent(PaymentTransactionEvent paymentTransactionEvent,
                                          CPSPaymentTransaction paymentTransaction) {
        // Both completion events clear the transaction. A success first hands the card id, PAN and
        // amount to launchPayment.
        switch (paymentTransactionEvent) {
            case TRANSACTION_COMPLETED_APPLICATION_ABORTED:
                // A transaction aborted
                currentTransaction = null;
                break;
            case TRANSACTION_COMPLETED_SUCCESS:
                // A transaction success, launch payment
                launchPayment(paymentTransaction.getPaymentCard().getCardId(), paymentTransaction.getPaymentCard().getPan(), paymentTransaction.getPaymentAmount());
                currentTransaction = null;
                break;
            default:
                break;
        }
    }

    public synchronized ApplyQuickPassActivity getApplyQuickPassActivity() {
        return applyQuickPassActivity;
    }
}
