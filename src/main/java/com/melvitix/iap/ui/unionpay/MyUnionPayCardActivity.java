/*
 * Lists the user's HCE payment cards held by CpApplicationController as inflated rows, and lets
 * the user open a card, make it the default, revoke it, or start applying for a new one. initData
 * registers this activity with the controller and with EventBus, loads the list, and then checks
 * the NFC permission and the default payment service. Whenever a SingletonDefaults object is
 * posted, onRefreshUnionPayCardListEvent dismisses the mask dialog and rebuilds the list on the
 * main thread. Rows are built in a Runnable posted to handler, and that Runnable also promotes the
 * first READY card to default when no default card is READY. onDestroy undoes both registrations.
 */
package com.melvitix.iap.ui.unionpay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.bean.Card;
import com.melvitix.iap.singleton.SingletonDefaults;
import com.melvitix.iap.unionpay.cpclient.ApduService;
import com.melvitix.iap.unionpay.cpclient.CpApplicationController;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gieseckedevrient.android.hceclient.CPSPaymentCard;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses lint's API-level check for the whole class, which covers the CardEmulation calls in
 * requestDefaultPaymentService.
 */
@SuppressLint("NewApi")
public class MyUnionPayCardActivity extends IAPRootActivity implements OnClickListener {
    /**
     * Replaced by refreshCardList on each reload. It stays null if the very first fetch throws,
     * and populateCardViews reads it later, when its posted Runnable runs.
     */
    private List<CPSPaymentCard> cardList;
    private LinearLayout cardListLayout;
    private Button addButton;
    private TextView helpTextView;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity; row
     * building therefore runs after the current message finishes.
     */
    private Handler handler = new Handler();
    /**
     * Written only by the row-building Runnable: true when the last card flagged as default in the
     * list is READY. It is reset to false at the end of every pass, so each refresh starts with no
     * default assumed.
     */
    private Boolean defaultCardReady = false;

    /**
     * On grant this opens ApplyQuickPassActivity and finishes this screen. On denial it shows a
     * one-button warning. When a rationale is due, it shows a two-button dialog that either
     * cancels or resumes the pending request through the token.
     */
    private void requestPhoneStatePermission(final Activity activity) {
        com.karumi.dexter.Dexter.withActivity(activity).withPermission("android.permission.READ_PHONE_STATE").withListener(new com.karumi.dexter.listener.single.PermissionListener() {

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {// 如果权限被拒绝了
                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(activity, "获取手机识别码权限被禁止,该功能无法使用\n" + "如要使用,请前往设置进行授权");
                dialog.b(1).a(new String[] { "确定" }).d(14);
                dialog.a(new com.flyco.dialog.listener.OnBtnClickL[] { new com.flyco.dialog.listener.OnBtnClickL() {

                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                    }
                }
                });
                dialog.show();
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // Below Android M a grant reported by the listener is checked again with
                // ContextCompat. If that check fails, an alert with an empty item handler is shown
                // instead of moving on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    new AlertView("提示", "获取手机识别码权限被禁止,该功能无法使用\n" + "如要使用,请前往设置进行授权", null, new String[] { "确定" }, null, activity, AlertView.Style.Alert, new OnItemClickListener() {

                        @Override
                        public void onItemClick(Object obj, int position) {
                        }
                    }).show();
                } else {
                    // Finishing here means that coming back to the card list needs a fresh launch,
                    // which runs initData again.
                    Intent intent = new Intent(MyUnionPayCardActivity.this, ApplyQuickPassActivity.class);
                    ActivityUtils.startActivity(MyUnionPayCardActivity.this, intent);
                    finishWithAnimation();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, final PermissionToken token) {
                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(activity, "获取手机识别码权限被禁止,我们需要这个权限,请允许它");
                // The listeners passed next are matched to these labels by position: the first
                // cancels the permission request, the second continues it.
                dialog.b(2).a(new String[] { "取消", "确定" }).d(14);
                dialog.a(new com.flyco.dialog.listener.OnBtnClickL[] { new com.flyco.dialog.listener.OnBtnClickL() {

                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.cancelPermissionRequest();
                    }
                }, new com.flyco.dialog.listener.OnBtnClickL() {

                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.continuePermissionRequest();
                    }
                }
                });
                dialog.show();
            }
        }).check();
    }

    /**
     * Opens the system chooser for the payment category only when ApduService is not already the
     * default handler, so a user who already chose it is not prompted again. The request code is 0
     * and this class does not read the result.
     */
    private void requestDefaultPaymentService(NfcAdapter adapter) {
        // 检查是否设置了默认服务
        CardEmulation emulation = CardEmulation.getInstance(adapter);
        // The component is built from ApduService's canonical class name, while the chooser below
        // uses the same name as a string literal; both must name the same service for the check
        // and the request to agree.
        boolean isDefault = emulation.isDefaultServiceForCategory(new ComponentName(this.getApplicationContext(),
                ApduService.class.getCanonicalName()), CardEmulation.CATEGORY_PAYMENT);
        // 如果没有设置为默认
        if (!isDefault && !"Meizu".equals(android.os.Build.BRAND)) {
            ComponentName componentName = new ComponentName(this.getApplicationContext(),
                    "com.melvitix.iap.unionpay.cpclient.ApduService");
            Intent chooserIntent = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
            chooserIntent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
            chooserIntent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, componentName);
            this.startActivityForResult(chooserIntent, 0);
        }
    }

    /**
     * Inactivated cards go to ActivationActivity with hasDelete set, and this screen is finished.
     * Cards in any other state open the detail screen with this screen kept underneath.
     */
    private void openCardDetail(CPSPaymentCard card) {
        // 防止快速点击
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        if (CPSPaymentCard.CardState.INACTIVATED == card.getState()) {
            Intent intent = new Intent(this, ActivationActivity.class);
            intent.putExtra("cardId", card.getCardId());
            intent.putExtra("mainCardNo", card.getPan());
            intent.putExtra("hasDelete", true);
            ActivityUtils.startActivity(this, intent);
            ActivityUtils.finishActivity(this);
        } else {
            Intent intent = new Intent(getRootActivity(), UnionPayCardDetailActivity.class);
            intent.putExtra("cardId", card.getCardId());
            intent.putExtra("mainCardNo", card.getPan());
            ActivityUtils.startActivity(getRootActivity(), intent);
        }
    }

    /**
     * Only READY cards are offered the confirm dialog. Any other state just shows a toast and
     * nothing changes.
     */
    private void showSetDefaultDialog(final CPSPaymentCard card) {

        if (card.getState() == CPSPaymentCard.CardState.READY) {
            new AlertView.Builder().b("是否将本卡设置为默认卡").a(new String[] { "确定" }).c("取消").setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(Object o, int pos) {
                    // Position 0 is the only entry in the button array, the confirm label; any
                    // other position leaves the card unchanged.
                    if (pos == 0) {
                        setDefaultCard(card);
                    }
                }
            }).setContext(this).setStyle(AlertView.Style.Alert).build().show();
        } else {
            ToastUtils.showLongToast(this, "云卡状态异常");
        }
    }

    /**
     * A synchronous call to the controller. On a true result it shows a toast and posts the
     * refresh event. On false the mask is dismissed with no message, and on an exception the mask
     * is dismissed and a failure toast is shown.
     */
    private void setDefaultCard(CPSPaymentCard card) {
        if (card.isDefaultCard()) {
            ToastUtils.showLongToast(this, "该卡已经是默认卡");
            return;
        }

        try {
            // maskDialog is inherited from IAPRootActivity and is shown before the controller
            // call, so the user cannot act on the screen while the call runs.
            maskDialog.show();
            if (CpApplicationController.getInstance().setDefaultPaymentCard(card)) {
                ToastUtils.showLongToast(this, "设置成功");
                // Reaches onRefreshUnionPayCardListEvent, which reloads the list. Because row
                // building can itself call this method, the loop ends once a READY card is
                // default. Example: with A default but LOCKED and B READY, the first pass leaves
                // defaultCardReady false and sets B; the refresh then sees B default and READY and
                // calls nothing more.
                org.greenrobot.eventbus.EventBus.getDefault().post(SingletonDefaults.getInstance());
            }

            if (null != maskDialog) {
                maskDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != maskDialog) {
                maskDialog.dismiss();
            }
            ToastUtils.showLongToast(this, "设置失败");
        }
    }

    private void showUnbindDialog(final CPSPaymentCard card) {

        new AlertView.Builder().b("注销后将无法凭此云闪付卡办理退货，\n您确定注销吗？").a(new String[] { "确定" }).c("取消").setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int pos) {
                if (pos == 0) {
                    unbindCard(card);
                }
            }
        }).setContext(this).setStyle(AlertView.Style.Alert).build().show();
    }

    /**
     * The mask is not dismissed on success here. It stays up until onRefreshUnionPayCardListEvent
     * dismisses it when the next SingletonDefaults event arrives; only an exception dismisses it
     * at once and shows a failure toast.
     */
    private void unbindCard(CPSPaymentCard card) {
        try {
            maskDialog.show();
            CpApplicationController.getInstance().revokeCard(card.getCardId());
        } catch (Exception e) {
            e.printStackTrace();
            if (null != maskDialog) {
                maskDialog.dismiss();
            }
            ToastUtils.showLongToast(this, "注销失败");
        }
    }

    /**
     * When all permissions are granted, it looks up the NFC adapter: a null adapter gives an
     * unsupported-device toast, a disabled one gives an enable-NFC toast, and an enabled one goes
     * on to the default-service check. Exceptions in this path are swallowed or only logged, so
     * the screen keeps working without NFC.
     */
    private void requestNfcPermission() {

        // 检测nfc
        com.karumi.dexter.Dexter.withActivity(this).withPermissions(new String[] { Manifest.permission.NFC }).withListener(new com.karumi.dexter.listener.multi.MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(com.karumi.dexter.MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    try {
                        NfcManager nfcManager = (NfcManager) MyUnionPayCardActivity.this
                                .getSystemService(Context.NFC_SERVICE);

                        NfcAdapter adapter = nfcManager.getDefaultAdapter();
                        if (adapter == null || !adapter.isEnabled()) {
                            if (adapter == null) {
                                ToastUtils.showLongToast(MyUnionPayCardActivity.this, "该设备不支持NFC功能");
                            } else if (!adapter.isEnabled()) {
                                ToastUtils.showLongToast(MyUnionPayCardActivity.this, "请在系统设置中先启用NFC功能");
                            }
                        } else {
                            try {
                                // Errors from the chooser request are ignored, so a failure here
                                // leaves the card list usable.
                                requestDefaultPaymentService(adapter);
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {
                        Log.e("hce", e.getMessage());
                    }

                }

                // Checked separately from the grant branch, so the permanently-denied dialog does
                // not depend on whether the branch above ran.
                if (report.isAnyPermissionPermanentlyDenied()) {// 如果权限被拒绝了

                    final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(MyUnionPayCardActivity.this, "权限被禁止,该功能无法使用\n"
                            + "如要使用,请前往设置进行授权");
                    dialog.b(1).a(new String[] { "确定" }).d(14);
                    dialog.a(new com.flyco.dialog.listener.OnBtnClickL[] { new com.flyco.dialog.listener.OnBtnClickL() {

                        @Override
                        public void onBtnClick() {
                            dialog.cancel();
                        }
                    }
                    });
                    dialog.show();
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, final PermissionToken token) {
                // Same cancel/continue pairing by position as the phone-state rationale dialog.
                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(MyUnionPayCardActivity.this, "NFC权限被禁止,我们需要这个权限,请允许它");
                dialog.b(2).a(new String[] { "取消", "确定" }).d(14);
                dialog.a(new com.flyco.dialog.listener.OnBtnClickL[] { new com.flyco.dialog.listener.OnBtnClickL() {

                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.cancelPermissionRequest();
                    }
                }, new com.flyco.dialog.listener.OnBtnClickL() {

                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.continuePermissionRequest();
                    }
                }
                });
                dialog.show();
            }
        }).check();
    }

    /**
     * Each card becomes an inflated row showing its masked card id and a state label. The card is
     * stored as the tag of each clickable view, and the listeners read it back with getTag, so
     * every view acts on its own row's card.
     */
    private void populateCardViews() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                // cardList is read when the Runnable runs, not when it is posted, so the rows
                // reflect whichever list refreshCardList stored last.
                for (int i = 0; i < cardList.size(); i++) {
                    CPSPaymentCard card = cardList.get(i);
                    LinearLayout cardView = (LinearLayout) View.inflate(MyUnionPayCardActivity.this, R.layout.my_unionpay_card, null);
                    TextView cardnoTv = (TextView) cardView.findViewById(R.id.cardno_tv);
                    TextView defaulCardLabelTv = (TextView) cardView.findViewById(R.id.tv1);
                    TextView stateLabelTv = (TextView) cardView.findViewById(R.id.tv2);
                    TextView unbindCardLabelTv = (TextView) cardView.findViewById(R.id.tv3);
                    LinearLayout linearItem = (LinearLayout) cardView.findViewById(R.id.card_item_ll);
                    TextView defaultTv = (TextView) cardView.findViewById(R.id.tv_default);

                    // Only cards flagged as default touch defaultCardReady. If several are
                    // flagged, the last one in list order decides the value.
                    if (card.isDefaultCard()) {
                        if (card.getState() == CPSPaymentCard.CardState.READY) {
                            defaultCardReady = true;
                        } else {
                            defaultCardReady = false;
                        }
                        defaultTv.setVisibility(View.VISIBLE);
                    }

                    // The id is masked first and then grouped with spaces, so the grouping applies
                    // to the masked text.
                    String s = CommonUtils.maskSensitive(card.getCardId());
                    String cardno = CommonUtils.formatWithSpaces(s);
                    /** 云卡号 **/
                    cardnoTv.setText(cardno);
                    // 云闪付卡的状态描述
                    card.getState();
                    // A state outside these four leaves the state label with whatever text the
                    // layout gives it.
                    if (card.getState() == CPSPaymentCard.CardState.INACTIVATED) {
                        stateLabelTv.setText("未激活");
                    } else if (card.getState() == CPSPaymentCard.CardState.ACTIVATED) {
                        stateLabelTv.setText("已激活");
                    } else if (card.getState() == CPSPaymentCard.CardState.READY) {
                        stateLabelTv.setText("正常");
                    } else if (card.getState() == CPSPaymentCard.CardState.LOCKED) {
                        stateLabelTv.setText("已锁定");
                    }

                    linearItem.setTag(card);
                    linearItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            CPSPaymentCard card = (CPSPaymentCard) view.getTag();
                            openCardDetail(card);
                        }
                    });

                    defaulCardLabelTv.setTag(card);
                    defaulCardLabelTv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            CPSPaymentCard card = (CPSPaymentCard) view.getTag();
                            showSetDefaultDialog(card);
                        }
                    });

                    unbindCardLabelTv.setTag(card);
                    unbindCardLabelTv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            CPSPaymentCard card = (CPSPaymentCard) view.getTag();
                            showUnbindDialog(card);
                        }
                    });

                    // Rows are appended in list order, below any rows still in the layout.
                    cardListLayout.addView(cardView);
                }

                // 当默认云闪付卡不可用时, 用其它卡来替换
                if (!defaultCardReady) {
                    for (Iterator<CPSPaymentCard> iterator = cardList.iterator(); iterator.hasNext();) {
                        CPSPaymentCard cpsPaymentCard = (CPSPaymentCard) iterator.next();
                        if (cpsPaymentCard.getState() == CPSPaymentCard.CardState.READY) {
                            setDefaultCard(cpsPaymentCard);
                            break;
                        }
                    }
                }
                // Reset so that the next pass does not inherit this pass's result.
                defaultCardReady = false;
            }
        });
    }

    /**
     * The add button and the help text share the activity's onClick, which tells them apart by
     * view id.
     */
    private void findViews() {
        cardListLayout = (LinearLayout) findViewById(R.id.ll_card);
        addButton = (Button) findViewById(R.id.add_bt);
        addButton.setOnClickListener(this);

        helpTextView = (TextView) findViewById(R.id.help_tv);
        helpTextView.setOnClickListener(this);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_union_pay;
    }

    @Override
    protected void initTitleBar() {
        // The left icon's clicks reach onClick, which handles them under the iv_left case.
        getTitleBar().setLeftDrawableOnClickListener(this);

        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("我的云闪付卡");
        getTitleBar().showRightDrawable();
        getTitleBar().setRightDrawableOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getRootActivity(), HCEAccountListSet.class);
                startPageActivity(intent);
            }
        });
        getTitleBar().setRightDrawable(R.drawable.setting);

        // 每次进入此界面清除解锁标记
        SharedPreferences Preferences = getSharedPreferences("CSII_BANK", MODE_PRIVATE);
        Editor edit = Preferences.edit();
        edit.putBoolean("Unlock", false);
        edit.commit();

    }

    /**
     * Gives the controller a reference to this activity; onDestroy removes it.
     */
    protected void initCardService() {
        CpApplicationController.getInstance().registerMyUnionPayCardActivity(this);

    }

    /**
     * Order matters here. The controller is registered before cards are read, findViews runs
     * before refreshCardList because that method uses cardListLayout, and EventBus registration
     * comes before any setDefaultCard post, so the refresh event reaches this activity.
     */
    @Override
    protected void initData() {
        initCardService();
        findViews();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        if (cardList != null) {
            cardList.clear();
        }

        // If refreshCardList throws, requestNfcPermission is skipped for this launch.
        try {
            refreshCardList();
            requestNfcPermission();
        } catch (Exception e) {
            Log.e("hce", e.getMessage());
        }

    }

    /**
     * Called at start-up and from the event subscriber. If the fetch throws, the previous list
     * reference is kept. Existing rows are removed at once, and new ones are built only for a
     * non-null, non-empty list, so an empty result leaves the layout blank.
     */
    public void refreshCardList() {
        try {
            cardList = (List<CPSPaymentCard>) CpApplicationController.getInstance().getPaymentCards();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing happens immediately, while population happens later in the posted Runnable.
        // Between the two the layout is empty.
        cardListLayout.removeAllViews();

        if (null != cardList && !(0 == cardList.size())) {
            populateCardViews();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.iv_left:
                finishWithAnimation();
                break;
            case R.id.add_bt:
                // 进入绑卡界面
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserId", UserManager.getInstance().getUser().getUserId());
                param.put("Entrance", "");// 入口参数
                maskDialog.show();
                // The mask dialog is handed to the request helper along with the callback. The
                // callback turns the QuickList array into Card objects with Gson: a non-empty list
                // moves on to the phone-state permission, and an empty one shows a toast asking
                // the user to bind a card first.
                ApiRequest.postRequest(getRootActivity(), "1012", 0, param, new JsonCallback() {

                    @Override
                    public void execute(JSONObject jsonobject) {
                        // 获取银行卡列表
                        JSONArray Jsarray = JsonUtils.getJsonArray(jsonobject, "QuickList");
                        Gson gson = new Gson();
                        List<Card> cardInfos = gson.fromJson(Jsarray.toString(), new TypeToken<List<Card>>() {
                        }.getType());
                        if (cardInfos.size() > 0) {
                            requestPhoneStatePermission(getRootActivity());
                        } else {
                            ToastUtils.showLongToast(getRootActivity(), "清先进行绑卡操作");
                        }
                    }

                }, null, maskDialog);
                break;

            // Opens the help screen and finishes this one, like the apply flow does.
            case R.id.help_tv:
                ActivityUtils.startActivity(MyUnionPayCardActivity.this, new Intent(MyUnionPayCardActivity.this, HelpInfoActivity.class));
                finishWithAnimation();
                break;
        }
    }

    /**
     * Unregisters from EventBus and from the controller. The controller is unregistered only while
     * its public myUnionPayCardActivity field is non-null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (CpApplicationController.getInstance().myUnionPayCardActivity != null) {
            CpApplicationController.getInstance().unregisterMyUnionPayCardActivity();
        }
    }

    /**
     * Any post of a SingletonDefaults object anywhere in the app rebuilds this list on the main
     * thread and dismisses the mask dialog, so this event ends the operations started by
     * setDefaultCard and unbindCard.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUnionPayCardListEvent(SingletonDefaults event) {
        if (null != maskDialog) {
            maskDialog.dismiss();
        }

        refreshCardList();

    }

}
