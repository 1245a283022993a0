/*
 * Runs a payment-code screen that asks the server (request "1204") for a code number, an order
 * number and the user's card list, and draws that number as a QR image and as a barcode. Bitmaps
 * are built on a worker thread, which then posts REQUEST_HANDLER to the UI handler; that starts
 * polling request "1205" with FrontOrBack "0" inside a 30-second window, and handleNotice acts on
 * the returned TransNoticeSign. When the sign asks for confirmation, fingerprint or PIN (request
 * "1035") leads to request "1206", after which queryBarcodeStatus polls with FrontOrBack "1".
 * orderNo, qrNo, selectedCard, the bitmaps, displayMode and the poll window are shared by all
 * these steps.
 */
package com.melvitix.iap.ui.paycode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.framework.util.CipherUtils;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.bean.PayCodeBill;
import com.melvitix.iap.bean.PayCodeCard;
import com.melvitix.iap.listener.LoadCallback;
import com.melvitix.iap.singleton.SingletonAccessor;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.ui.cardmanager.CardAddActivity;
import com.melvitix.iap.ui.paysetting.PaySettingActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.BarcodeUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PinDialog;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.view.PayCodeDetailDialogFragment;
import com.melvitix.iap.view.VerticalTextView;
import com.melvitix.iap.view.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener: initViews registers it on each tappable view, and
 * onClick dispatches by view id.
 */
public class PayCodeActivity extends IAPRootActivity implements View.OnClickListener {

    /**
     * Message codes for handler. The code-generation thread sends REQUEST_HANDLER once the bitmaps
     * exist. The other two codes run the next front or back status query after retryDelayMs.
     */
    private static final int REQUEST_HANDLER = 99;
    private static final int POLL_BILL_STATUS = 1;

    private static final int POLL_BACK_STATUS = 2;

    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;
    private PinDialog passwordDialog;
    private AlertView fingerAlert;
    /**
     * Bill waiting for fingerprint confirmation. showPayDetail sets it, the fingerprint callbacks
     * pay or fall back to PIN with it, and a successful "1206" request clears it.
     */
    private PayCodeBill pendingBill;

    /**
     * 动态码区域
     */
    private LinearLayout paycodeRoot;
    private CardView cardView;
    public ImageView qrCodeView;
    public TextView changeCardText;
    public ImageView barcodeView;
    private TextView defaultCardHint;
    private TextView codeText;
    public LinearLayout refreshLayout;
    private TextView refreshHint;


    /**
     * createBarcodeBitmap uses half of this value, so the barcode is turned 90 degrees for the
     * tall expanded view.
     */
    private static final int CODE_ROTATION = 180;
    // 当前展示的图码
    private static final int STATUS_QR = 2;
    // 当前展示的是条码
    private static final int STATUS_BAR = 1;
    // 主界面
    private static final int STATUS_REF = 0;

    /**
     * 当前图码的展示状态，默认在主界面
     */
    private int displayMode = STATUS_REF;
    /**
     * Container for the expanded code. codeImage inside it is shared by the QR and barcode views,
     * so each expand method resets its size and bitmap.
     */
    private LinearLayout showCodeRoot;
    private ImageView codeImage;
    private VerticalTextView barcodeText;
    private Bitmap qrBitmap;
    private Bitmap barcodeBitmap;
    /**
     * Copy of barcodeBitmap turned 90 degrees. Only the expanded barcode view uses it, and tapping
     * the small barcode is ignored while it is null.
     */
    private Bitmap rotatedBarcodeBitmap;
    /**
     * qrSize, fullWidth and fullHeight are pixel sizes that initViews derives from the screen
     * metrics.
     */
    private int qrSize;
    private int fullWidth;
    private int fullHeight;
    private String orderNo;
    private String qrContent;
    /**
     * cardNumbers (masked labels) and availableCards are filled in the same loop in refreshCode,
     * so index i in one matches index i in the other. The card-selection callback depends on this.
     */
    private ArrayList<String> cardNumbers = new ArrayList<String>();
    private ArrayList<PayCodeCard> cardList = new ArrayList<PayCodeCard>();
    // 可支付卡
    private ArrayList<PayCodeCard> availableCards = new ArrayList<PayCodeCard>();
    private PayCodeCard selectedCard;
    /**
     * Code number from the last "1204" response. It is the barcode content, the masked text under
     * the codes and the grouped text in the expanded barcode view.
     */
    private String qrNo;
    // 图码刷新线程
    private Thread refreshThread;
    private Timer refreshTimer;

    /**
     * Delay between two status queries.
     */
    private final int retryDelayMs = 3000;

    /**
     * Length of the front-polling window that startPolling opens for each new code.
     */
    private final int codeValidityMs = 30*1000;

    private final int refreshIntervalMs = 10 * 60 *1000;
    /**
     * queryStartTime is the uptime of the latest front query, and expireTime is when the window
     * closes. A retry is scheduled only while the first is less than the second.
     */
    private long queryStartTime;
    private long expireTime;

    /**
     * Built during construction on the main thread, so handleMessage runs on the UI thread even
     * though the worker thread sends REQUEST_HANDLER.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_HANDLER:
                    // The bitmaps were made off the UI thread and are attached to views only here.
                    qrCodeView.setImageBitmap(qrBitmap);
                    barcodeView.setImageBitmap(barcodeBitmap);
                    // If a code is already shown full screen, it is expanded again so the new
                    // bitmap replaces the recycled one.
                    if (displayMode == STATUS_QR) {
                        expandQrCode();
                    } else if (displayMode == STATUS_BAR) {
                        expandBarcode();
                    }
                    // Each new code opens a fresh polling window.
                    startPolling();
                    break;
                case POLL_BILL_STATUS:
                    queryQrStatus();
                    break;
                case POLL_BACK_STATUS:
                    queryBarcodeStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acts on TransNoticeSign from a front query. "0" polls again while the window is open,
     * otherwise it fetches a new code. "1" opens the result page. "2" shows the bill detail for
     * confirmation. "3" cancels requests, shows RespMsg and then lets the user pick another card.
     * Any other value is ignored.
     */
    private void handleNotice(final PayCodeBill payCodeBill) {
        switch (payCodeBill.getTransNoticeSign()) {
            case "0":
                // Example: startPolling at uptime 100000 sets expireTime to 130000. A query at
                // 128500 is still inside the window and retries about 3000 ms later. That query
                // records 131500, which is past 130000, so the code is refreshed.
                if (queryStartTime < expireTime) {
                    Message message = Message.obtain();
                    message.obj = payCodeBill;
                    message.what = POLL_BILL_STATUS;
                    handler.sendMessageDelayed(message, retryDelayMs);
                } else {
                    resetPollTimes();
                    refreshCode();
                }
                break;
            case "1":
                openPayResult(payCodeBill);
                break;
            case "2":
                resetPollTimes();
                showPayDetail(selectedCard, payCodeBill);
                break;
            case "3":
                resetPollTimes();
                // Drops any request still in flight before the alert, so no late response acts on
                // the rejected code.
                HttpClient.getInstance(getRootActivity()).cancelRequests(getRootActivity());
                new AlertView("提示", payCodeBill.getRespMsg(), null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        showCardPicker();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the PIN with request "1035". Success goes on to payWithQrNo with the same bill.
     * Failure shows RespMsg and reopens the PIN dialog for that bill. maskDialog is shown here and
     * passed to the request.
     */
    private void payWithPin(final PayCodeBill payCodeBill, final String pin) {
        //开始支付
        Map<String, String> params1 = new HashMap<>();
        params1.put("UserId", UserManager.getInstance().getUser().getUserId());
        params1.put("Pin", pin);
        params1.put("Type", "2");
        params1.put("DeviceType", "1");
        params1.put("InterNo", "1206");
        maskDialog.show();
        // 验证密码
        ApiRequest.postRequest(this, "1035", getRootActivity(), params1, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                payWithQrNo(payCodeBill);
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                String errorMsg = JsonUtils.getString(result, "RespMsg");
                new AlertView("提示", errorMsg, null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        askPayPassword(payCodeBill);
                    }
                }).show();
            }
        }, maskDialog);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_paycode;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().reset();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("付款码");
    }

    @Override
    protected void initData() {
        initViews();
        refreshCode();
        raiseBrightness();
    }

    /**
     * Builds the hint from the card type ("1" gets the virtual-card wording) and the last four
     * characters of the card number. A card number shorter than four characters would make
     * substring throw.
     */
    private void showCardInfo(PayCodeCard cardBean) {
        StringBuilder builder = new StringBuilder();
        if (cardBean.getCardType() != null && cardBean.getCardType().equals("1")) {
            builder.append("使用中银通虚拟卡");
        } else {
            builder.append("使用中银通卡");
        }
        String cardNo = cardBean.getCardNo();
        int len = cardNo.length();
        builder.append("(" + cardNo.substring(len - 4, len) + "),");
        defaultCardHint.setText(builder.toString());
    }

    /**
     * onRefresh from the detail dialog picks fingerprint or PIN confirmation, and onLoadMore
     * fetches a new code.
     */
    private void showPayDetail(PayCodeCard cardBean, PayCodeBill bill) {
        PayCodeDetailDialogFragment payDetailDialogFragment = new PayCodeDetailDialogFragment();
        payDetailDialogFragment.setCallback(new LoadCallback() {
            @Override
            public void onRefresh() {
                String userInfo = UserManager.getInstance().getUser().getUserId();
                // The stored setting is decrypted and split on '|'. Fingerprint is used only when
                // part 0 is "true" and part 1 equals the current userId, for example
                // "true|<userId>". Any other value, including empty, falls back to the PIN dialog.
                String startFingerPay = GestureSettingHelper.getString(PayCodeActivity.this, "startFingerPay", "");
                String s = DesCipher.decrypt(startFingerPay);
                boolean bfinger = false;
                if (!TextUtils.isEmpty(s) && s.split("[|]").length >= 2) {
                    String phone = s.split("[|]")[1];
                    if (s.split("[|]")[0].equals("true") && phone.equals(userInfo)) {// 表示开通指纹支付并且和当前登录用户一致
                        bfinger = true;
                    }
                }
                if (!bfinger) {
                    // 表示未开通
                    askPayPassword(bill);
                } else {//开通
                    // A new CancellationSignal for each attempt lets the cancel button and the
                    // failure callback stop only this scan. MyCallBack handles the outcome.
                    cancellationSignal = new CancellationSignal();
                    fingerprintManager.authenticate(null, 0, cancellationSignal, new MyCallBack(), null);
                    fingerAlert = new AlertView("提示", "请验证指纹", R.drawable.finger, null, new String[]{"取消"}, null, getRootActivity(),
                            AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            maskDialog.cancel();
                            cancellationSignal.cancel();
                            askPayPassword(bill);
                        }
                    });
                    fingerAlert.show();
                    // Set after authentication starts. The callbacks arrive later on the UI thread
                    // and read this field to know which bill to pay.
                    pendingBill = bill;
                }
            }

            @Override
            public void onLoadMore() {
                refreshCode();
            }
        });
        payDetailDialogFragment.setCard(cardBean);
        payDetailDialogFragment.setBill(bill);
        payDetailDialogFragment.show(getSupportFragmentManager(),"PayCodeDetailFragment");
    }

    /**
     * The bill and card go to the result page as Gson JSON strings, together with the bill's QrNo,
     * and then this screen is closed.
     */
    private void openPayResult(PayCodeBill bill) {
        Intent intent = new Intent(getRootActivity(), PayCodeResultActivity.class);
        String payCodeBill = new Gson().toJson(bill);
        String cardBean = new Gson().toJson(selectedCard);
        intent.putExtra("payCodeBill",payCodeBill);
        intent.putExtra("card",cardBean);
        intent.putExtra("qrno",bill.getQrNo());
        ActivityUtils.startActivity(getRootActivity(), intent);
        finishWithAnimation();
    }

    /**
     * 密码输入框
     *
     * @param bill 当前订单
     */
    private void askPayPassword(PayCodeBill bill) {
        passwordDialog = new PinDialog(this, new PinDialog.PasswordCallback() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm(String password) {
                payWithPin(bill, password);
            }
        });
        String title = "向" + bill.getMerchantName() + "转账" + bill.getPayAmount() + "元";
        passwordDialog.setTitle(title + "");
        passwordDialog.setHint("请输入支付密码");
        passwordDialog.show();
    }

    private void initViews() {
        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays while a
        // payment code is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        fingerprintManager = FingerprintManagerCompat.from(this);
        qrCodeView = (ImageView) findViewById(R.id.iv_2dcode);
        barcodeView = (ImageView) findViewById(R.id.iv_barcode);
        refreshLayout = (LinearLayout) findViewById(R.id.ll_refreshcode);
        changeCardText = (TextView) findViewById(R.id.tv_changecard);
        defaultCardHint = (TextView) findViewById(R.id.tv_defaultCardHint);
        codeText = (TextView) findViewById(R.id.tv_code);

        // paycode
        paycodeRoot = (LinearLayout) findViewById(R.id.ll_paycode_root);
        // 展开界面
        showCodeRoot = (LinearLayout) findViewById(R.id.ll_showcode_root);
        codeImage = (ImageView) findViewById(R.id.iv_code);
        barcodeText = (VerticalTextView) findViewById(R.id.tv_barcode);
        cardView = (CardView) findViewById(R.id.card_view);
        refreshHint = (TextView) findViewById(R.id.tv_refreshcode);


        showCodeRoot.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        changeCardText.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        barcodeView.setOnClickListener(this);
        refreshHint.setOnClickListener(this);

        // 展开动态码
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080 px wide screen at density 3 has 40 dp = 120 px, so qrSize is 960.
        // fullWidth and fullHeight each subtract 100 dp, which is 300 px here.
        qrSize = displayMetrics.widthPixels - CommonUtils.dpToPx(this, 40);
        fullWidth = displayMetrics.widthPixels - CommonUtils.dpToPx(this, 100);
        fullHeight = displayMetrics.heightPixels - CommonUtils.dpToPx(this, 100);
    }

    /**
     * Acts on TransNoticeSign from a back query after "1206" succeeds. "1" opens the result page.
     * "3" shows RespMsg and then the card picker. "2" and unknown values are ignored.
     */
    private void handleBackNotice(PayCodeBill payCodeBill) {
        switch (payCodeBill.getTransNoticeSign()) {
            case "0":
                Message message = Message.obtain();
                message.obj = payCodeBill;
                message.what = POLL_BACK_STATUS;
                handler.sendMessageDelayed(message, retryDelayMs);
                // 无 break，继续打开结果页
            case "1":
                openPayResult(payCodeBill);
                break;
            case "3":
                resetPollTimes();
                new AlertView("提示", payCodeBill.getRespMsg(), null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        showCardPicker();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Pays the bill with request "1206", sending its QrNo and the selected card's number.
     * selectedCard must be non-null. Success clears pendingBill and starts back polling. Failure
     * shows RespMsg and asks for the PIN again.
     */
    private void payWithQrNo(final PayCodeBill payCodeBill) {
        final Map<String, String> params2 = new HashMap<>();
        params2.put("UserId", UserManager.getInstance().getUser().getUserId());
        params2.put("QrNo", payCodeBill.getQrNo());
        params2.put("CardNo", selectedCard.getCardNo());
        params2.put("DeviceType", "1");
        maskDialog.show();
        ApiRequest.postRequest(getRootActivity(), "1206", getRootActivity(), params2, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                pendingBill = null;
                pollBackNotice();
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                String errorMsg = JsonUtils.getString(result, "RespMsg");
                new AlertView("提示", errorMsg, null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        askPayPassword(payCodeBill);
                    }
                }).show();
            }
        }, maskDialog);
    }

    /**
     * The callback gets an index into cardNumbers and reads the same index from availableCards.
     * Clearing orderNo makes refreshCode send an empty OrderNo and take the new one from the
     * response.
     */
    private void showCardPicker() {
        com.lvfq.pickerview.c.a_2.a(this, cardNumbers,new com.lvfq.pickerview.c.a_2.a_3(){
            @Override
            public void onClick(View view, int index) {
                orderNo = null;
                PayCodeCard card = availableCards.get(index);
                selectedCard = card;
                showCardInfo(card);
                refreshCode();
            }

        });
    }

    private void openPaySetting() {
        Intent intent = new Intent(PayCodeActivity.this, PaySettingActivity.class);
        ActivityUtils.startActivity(PayCodeActivity.this, intent);
    }


    /**
     * Back to the main card view. displayMode returns to STATUS_REF, which onBackPressed and the
     * refresh handler check.
     */
    private void collapseCode() {
        displayMode = STATUS_REF;
        showTitleBar();
        showCodeRoot.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Rotation is reset to 0 because codeImage is shared with the barcode view.
     */
    private void expandQrCode() {
        displayMode = STATUS_QR;
        this.showTitleBar();
        cardView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codeImage.getLayoutParams();
        params.width = qrSize;
        params.height = qrSize;
        codeImage.setLayoutParams(params);
        codeImage.setRotation(0);
        codeImage.setImageBitmap(qrBitmap);
        barcodeText.setVisibility(View.GONE);
        showCodeRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the turned barcode at fullWidth by fullHeight, with the code number in spaced groups.
     * Requires qrNo to be non-null.
     */
    private void expandBarcode() {
        displayMode = STATUS_BAR;
        this.showTitleBar();
        cardView.setVisibility(View.GONE);
        codeImage.setImageBitmap(rotatedBarcodeBitmap);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codeImage.getLayoutParams();
        params.width = fullWidth;
        params.height = fullHeight;
        codeImage.setLayoutParams(params);
        StringBuilder builder = new StringBuilder();

        int len = qrNo.length();
        for (int i = 0; i < len; i++) {
            // A space goes before indices 0, 4 and 8 only. Example: "123456789012345678" becomes "
            // 1234 5678 9012345678".
            if (i < 12 && i % 4 == 0) {
                builder.append(" ");
            }
            builder.append(qrNo.charAt(i));
        }
        barcodeText.setVisibility(View.VISIBLE);
        barcodeText.setText(builder.toString());
        showCodeRoot.setVisibility(View.VISIBLE);
    }

    /**
     * On a new thread, sets screenBrightness in steps of 0.2 starting at 0.6 while the value is
     * below 1.0.
     */
    private void raiseBrightness() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                float f = 0.6F;
                while (f < 1.0F) {
                    lp.screenBrightness = f;
                    window.setAttributes(lp);
                    f = (float) (f + 0.2);
                }
            }
        }).start();
    }


    /**
     * Any still-running earlier generation thread is interrupted before a new one starts. The new
     * thread builds both bitmaps from the current qrContent and qrNo, then posts REQUEST_HANDLER.
     */
    private void generateCodes() {
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.interrupt();
            refreshThread = null;
        }
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                createQrBitmap();
                createBarcodeBitmap();
                // handler is null only after onDestroy. The replacement main-looper Handler has no
                // handleMessage override, so the message it receives does nothing.
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.sendEmptyMessage(REQUEST_HANDLER);
            }
        });
        refreshThread.start();
    }

    /**
     * Recycles the old QR bitmap before drawing a new one. If qrContent is empty or encoding
     * throws WriterException, qrBitmap stays null, and a tap on the small QR is then ignored.
     */
    private void createQrBitmap() {
        if (!TextUtils.isEmpty(qrContent)) {

            if (qrBitmap != null) {
                qrBitmap.recycle();
                qrBitmap = null;
            }
            try {
                qrBitmap = BarcodeUtils.createQrCode(qrContent, CommonUtils.dpToPx(this, 150));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private void createBarcodeBitmap() {
        if (!TextUtils.isEmpty(qrNo)) {

            // The barcode is drawn 300 by 80 dp and then turned, so the expanded copy is tall and
            // narrow like the expanded view.
            int barWidth = CommonUtils.dpToPx(this, 300);
            int barHeight = CommonUtils.dpToPx(this, 80);
            if (barcodeBitmap != null) {
                barcodeBitmap.recycle();
                barcodeBitmap = null;
            }
            barcodeBitmap = BarcodeUtils.createBarcode(this, qrNo, barWidth, barHeight, false);
            Matrix m = new Matrix();
            // 180 / 2 = 90 degrees.
            m.setRotate(CODE_ROTATION / 2);
            rotatedBarcodeBitmap = Bitmap.createBitmap(barcodeBitmap, 0, 0, barcodeBitmap.getWidth(), barcodeBitmap.getHeight(), m, false);
        }
    }

    /**
     * Fetches a new code. It first cancels in-flight requests and removes every handler message,
     * so no queued status query runs against the old order. It then recycles the three bitmaps and
     * clears all three image views, so none keeps a recycled bitmap.
     */
    private void refreshCode() {
        HttpClient.getInstance(getRootActivity()).cancelRequests(getRootActivity());
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }

        if (barcodeBitmap != null) {
            barcodeBitmap.recycle();
            barcodeBitmap = null;
        }
        if (rotatedBarcodeBitmap != null) {
            rotatedBarcodeBitmap.recycle();
            rotatedBarcodeBitmap = null;
        }


        codeImage.setImageBitmap(null);
        barcodeView.setImageBitmap(null);
        qrCodeView.setImageBitmap(null);
        // 1204
        Map<String, String> params = new HashMap<>();
        if (selectedCard != null) {
            params.put("CardNo", selectedCard.getCardNo());
        }
        params.put("DeviceType", "1");
        // 第一次应该是空 手动更换卡 应该传
        if (TextUtils.isEmpty(orderNo)) {
            params.put("OrderNo", "");
        } else {
            params.put("OrderNo", orderNo);
        }
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        // The mask is shown only on the main view, so a refresh started while a code is expanded
        // keeps the code on screen.
        if (displayMode == STATUS_REF) {
            maskDialog.show();
        }
        ApiRequest.postRequest(this, "1204", getRootActivity(), params, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                // Re-enables the refresh area that onClick disabled. The failure callback does the
                // same.
                refreshLayout.setClickable(true);

                // CardNo comes back encrypted. The decrypted value is matched against the card
                // list below to pick selectedCard.
                String cardNo = CipherUtils.decrypt(JsonUtils.getString(result, "CardNo"));
                String qrNo = JsonUtils.getString(result, "QrNo");
                qrContent = qrNo;
                PayCodeActivity.this.qrNo = qrNo;
                // 第一次应该有订单 手动更换卡 应该传
                if (TextUtils.isEmpty(orderNo)) {
                    orderNo = JsonUtils.getString(result, "OrderNo");
                }
                codeText.setText(CommonUtils.maskSensitive(PayCodeActivity.this.qrNo));
                JSONArray cardListJson = JsonUtils.getJsonArray(result, "CardList");
                Gson gson = new Gson();
                cardList = gson.fromJson(cardListJson.toString(), new TypeToken<List<PayCodeCard>>() {
                }.getType());
                // With no cards, a message is shown and the screen closes after 3.5 s on a daemon
                // Timer. onDestroy cancels that Timer.
                if (cardList == null || cardList.size() == 0) {
                    DialogUtils.showMessage(PayCodeActivity.this,"您还未绑卡");
                    refreshTimer = new Timer(true);
                    refreshTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finishWithAnimation();
                        }
                    },3500);
                    return;
                }
                if (cardNumbers != null) {
                    cardNumbers.clear();
                }
                if (availableCards != null) {
                    availableCards.clear();
                }
                for (PayCodeCard payCodeCard : cardList) {
                    // Cards whose state is "1" are left out of both lists. selectedCard is updated
                    // only when the server's card number is among the remaining cards.
                    if (!"1".equals(payCodeCard.getCardState())) {
                        cardNumbers.add(CommonUtils.formatWithSpaces(CommonUtils.maskSensitive(payCodeCard.getCardNo())));
                        availableCards.add(payCodeCard);
                        if (payCodeCard.getCardNo().equals(cardNo)) {
                            selectedCard = payCodeCard;
                        }
                    }
                }
                // 展示当前选中的卡
                if (selectedCard != null) {
                    showCardInfo(selectedCard);
                }

                generateCodes();

            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                refreshLayout.setClickable(true);
                String errorMsg = JsonUtils.getString(result, "RespMsg");
                String errorCode = JsonUtils.getString(result, "RespCode");
                // Chooses the alert by RespCode. "200001" closes the screen. "100034" offers to
                // close or to open card adding. Every other code, including the two listed first,
                // shows the message and then the card picker, but only if a card list was already
                // loaded.
                switch (errorCode) {
                    case "200068":
                        new AlertView("提示", errorMsg, null, new String[]{"确定"}, null, getRootActivity(),
                                AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (cardList == null || cardList.size() == 0) {
                                    return;
                                }
                                showCardPicker();
                            }
                        }).show();
                        break;
                    case "100057":
                        new AlertView("提示", errorMsg, null, new String[]{"确定"}, null, getRootActivity(),
                                AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (cardList == null || cardList.size() == 0) {
                                    return;
                                }
                                showCardPicker();
                            }
                        }).show();
                        break;
                    case "200001":
                        new AlertView("提示", errorMsg, null, new String[]{"确定"}, null, getRootActivity(),
                                AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                finishWithAnimation();
                            }
                        }).show();
                        break;
                    case "100034":
                        new AlertView("提示", errorMsg, null, new String[]{"稍后操作", "立即操作"}, null, getRootActivity(),
                                AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    finishWithAnimation();
                                } else {
                                    Intent intent = new Intent(PayCodeActivity.this, CardAddActivity.class);
                                    startPageActivity(intent);
                                    finishWithAnimation();
                                }
                            }
                        }).show();
                        break;
                    default:
                        new AlertView("提示", errorMsg, null, new String[]{"确定"}, null, getRootActivity(),
                                AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (cardList == null || cardList.size() == 0) {
                                    return;
                                }
                                showCardPicker();
                            }
                        }).show();
                        break;
                }
            }

        }, maskDialog);

    }

    /**
     * Opens a window of codeValidityMs from now and sends the first front query.
     */
    private void startPolling() {
        expireTime = SystemClock.uptimeMillis() + codeValidityMs;
        queryQrStatus();
    }

    /**
     * One front status query, with FrontOrBack "0". queryStartTime is recorded before sending so
     * handleNotice and the failure branch can compare it with expireTime.
     */
    private void queryQrStatus() {
        queryStartTime = SystemClock.uptimeMillis();
        Map<String, String> params = new HashMap<>();
        if (selectedCard != null) {
            params.put("CardNo", selectedCard.getCardNo());
        }
        params.put("OrderNo", orderNo);
        params.put("FrontOrBack", "0");
        params.put("DeviceType", "1");
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        ApiRequest.postRequest(this, "1205", getRootActivity(), params, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                PayCodeBill payCodeBill = new Gson().fromJson(result.toString(), PayCodeBill.class);
                handleNotice(payCodeBill);
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                // On failure, "3" shows the message and then the picker without further polling.
                // Otherwise a retry is queued while the window is open, or a new code is fetched
                // once it has closed.
                if (JsonUtils.getString(result, "TransNoticeSign").equals("3")) {
                    String msg = JsonUtils.getString(result, "RespMsg");
                    new AlertView("提示", msg, null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            showCardPicker();
                        }
                    }).show();
                } else if (queryStartTime < expireTime) {
                    handler.sendEmptyMessageDelayed(POLL_BILL_STATUS, retryDelayMs);
                } else {
                    resetPollTimes();
                    refreshCode();
                }
            }
        }, null);
    }

    /**
     * Zeroing both values makes queryStartTime < expireTime false (0 < 0), which closes the window
     * until startPolling opens a new one.
     */
    private void resetPollTimes() {
        queryStartTime = 0;
        expireTime = 0;
    }

    private void pollBackNotice() {
        queryBarcodeStatus();
    }

    /**
     * Back status query with FrontOrBack "1", sending an empty CardNo when no card is selected.
     * Unlike front polling it has no time window: failures other than "3" retry every retryDelayMs
     * until handler messages are removed.
     */
    private void queryBarcodeStatus() {
        Map<String, String> params = new HashMap<>();
        if (selectedCard != null) {
            params.put("CardNo", selectedCard.getCardNo());
        } else {
            params.put("CardNo", "");
        }
        params.put("OrderNo", orderNo);
        params.put("FrontOrBack", "1");
        params.put("DeviceType", "1");
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        ApiRequest.postRequest(this, "1205", getRootActivity(), params, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {
                PayCodeBill payCodeBill = new Gson().fromJson(result.toString(), PayCodeBill.class);
                handleBackNotice(payCodeBill);
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject result) {

                if (JsonUtils.getString(result, "TransNoticeSign").equals("3")) {
                    String msg = JsonUtils.getString(result, "RespMsg");
                    new AlertView("提示", msg, null, new String[]{"确定"}, null, getRootActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            resetPollTimes();
                            showCardPicker();
                        }
                    }).show();
                } else {
                    handler.sendEmptyMessageDelayed(POLL_BACK_STATUS, retryDelayMs);
                }
            }
        }, null);

    }

    /**
     * Fingerprint outcomes for the attempt started in showPayDetail, each acting on pendingBill.
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // On success the mask and prompt are closed and the pending bill is paid directly,
            // without the PIN.
            if (maskDialog != null && maskDialog.isShowing()) {
                maskDialog.cancel();
            }
            if (fingerAlert != null) {
                fingerAlert.dismiss();
                fingerAlert = null;
            }
            if (pendingBill != null) {
                payWithQrNo(pendingBill);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (fingerAlert != null) {
                fingerAlert.dismiss();
                fingerAlert = null;
            }
            maskDialog.cancel();
            cancellationSignal.cancel();
            if (pendingBill != null) {
                askPayPassword(pendingBill);
            }
            ToastUtils.showLongToast(getRootActivity(), "指纹验证失败,请输入支付密码");
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (fingerAlert != null) {
                fingerAlert.dismiss();
                fingerAlert = null;
            }
            // Cancelling a scan (from the prompt's cancel button or from onAuthenticationFailed)
            // also reports an error. Those paths have already opened the PIN dialog, so returning
            // here avoids opening a second one.
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                return;
            }
            if (maskDialog != null && maskDialog.isShowing()) {
                maskDialog.cancel();
            }
            if (pendingBill != null) {
                askPayPassword(pendingBill);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }
    }

    /**
     * 返回处理
     */
    @Override
    public void onBackPressed() {
        switch (displayMode) {
            case STATUS_REF:
                super.onBackPressed();
                break;
            case STATUS_QR:
            case STATUS_BAR:
                collapseCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Most actions are guarded by isFastClick, so repeated taps do not fire twice.
        switch (v.getId()) {
            case R.id.tv_changecard:
                if (!CommonUtils.isFastClick()) {
                    showCardPicker();
                }
                break;
            case R.id.iv_barcode:
                // A warning must be acknowledged before the barcode is expanded, and only once its
                // turned bitmap exists.
                if (rotatedBarcodeBitmap != null) {
                    new AlertView(null, "该数字只能给你前面的收银员看，发给他人可能会被骗钱！", null, new String[]{"我知道了"}, null, this,
                            AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            expandBarcode();
                        }
                    }).show();

                }
                break;
            case R.id.iv_2dcode:
                if (qrBitmap != null) {
                    expandQrCode();
                }
                break;
            case R.id.ll_refreshcode:
                if (!CommonUtils.isFastClick()) {
                    // Disabled until one of refreshCode's callbacks re-enables it, which blocks
                    // repeated refreshes.
                    refreshLayout.setClickable(false);
                    refreshCode();
                }
                break;
            case R.id.tv_refreshcode:
                if (!CommonUtils.isFastClick()) {
                    CPJump.askWebAppInfo(this,"DirectionOfPayCode");
                }
                break;
            case R.id.ll_showcode_root:
                if (!CommonUtils.isFastClick()) {
                    collapseCode();
                }
                break;
            case R.id.iv_left://返回
                ActivityUtils.finishActivity(this);
                break;
            case R.id.tv_right_title://支付设置
                openPaySetting();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The fingerprint scan is cancelled before teardown, so its callbacks don't act after the
        // screen is gone.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        super.onDestroy();
        HttpClient.getInstance(getRootActivity()).cancelRequests(getRootActivity());
        if (barcodeBitmap != null) {
            barcodeBitmap.recycle();
            barcodeBitmap = null;
        }
        if (rotatedBarcodeBitmap != null) {
            rotatedBarcodeBitmap.recycle();
            rotatedBarcodeBitmap = null;
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
        // Removing all messages stops both polling loops. Nulling the field makes a still-running
        // generation thread send its message to an inert main-looper handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
        // Stops the delayed close scheduled when no cards are bound.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (fingerprintManager != null) {
            fingerprintManager = null;
        }
    }

    /**
     * Any SingletonAccessor event posted while the screen is registered closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayCodeFinishEvent(SingletonAccessor event) {
        finishWithAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the close event is received only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
