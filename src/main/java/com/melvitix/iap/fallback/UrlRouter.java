/*
 * Routes a JSON menu entry by its Url field. Urls containing a scheme separator open the shared
 * Router's web or PDF route, while bare names are matched exactly to native screens, dialogs or
 * actions. handle first processes the marker substrings #allauth, #AcLostReport, #auth and
 * #cardList, in that order. Each marker either stops routing with a login screen or alert, or is
 * stripped from the Url in place, so the caller's JSONObject is changed. #cardList delays routing
 * until a card-list request answers, keeping the entry in pendingObject meanwhile, and most native
 * targets first send signed-out users to LoginActivity.
 */
package com.melvitix.iap.fallback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bigkoo.alertview.AlertView;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.framework.view.LoadingDialog;
import com.melvitix.iap.bean.Card;
import com.melvitix.iap.bean.ReqLoginPwdResetBean;
import com.melvitix.iap.core.Route;
import com.melvitix.iap.core.Router;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.NfcUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.ToastUtils;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.auth.AuthPrimaryLevelActivity;
import com.melvitix.iap.ui.cardmanager.CardManagerActivity;
import com.melvitix.iap.ui.cardservice.CardGuaShiActivity;
import com.melvitix.iap.ui.cardservice.CardJieGuaActivity;
import com.melvitix.iap.ui.cardservice.CardPwdModifyActivity;
import com.melvitix.iap.ui.cardservice.CardPwdResetActivity;
import com.melvitix.iap.ui.cardservice.CardTransferActivity;
import com.melvitix.iap.ui.cardservice.CardXuniApplyActivity;
import com.melvitix.iap.ui.customservice.MessageBoardActivity;
import com.melvitix.iap.ui.paycode.PayCodeActivity;
import com.melvitix.iap.ui.paysetting.PaySettingActivity;
import com.melvitix.iap.ui.pwdmanager.LoginPwdResetAuthActivity;
import com.melvitix.iap.ui.pwdmanager.LoginPwdUpdateAcitivity;
import com.melvitix.iap.ui.pwdmanager.MyFingerSettingActivity;
import com.melvitix.iap.ui.pwdmanager.MyGestureSettingActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdManagerActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdResetCardModeActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdResetIDModeActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdSettingPreActivity;
import com.melvitix.iap.ui.pwdmanager.PayPwdUpdateAcitivity;
import com.melvitix.iap.ui.scan.ScanCodeActivity;
import com.melvitix.iap.ui.unionpay.ApplyQuickPassActivity;
import com.melvitix.iap.ui.unionpay.MyUnionPayCardActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Route that claims entries with a non-empty Url and no AppUrl. handle then narrows the Url
 * through marker checks before routeUrl chooses a target. Most branches cast the Context to
 * Activity, so callers are expected to pass an Activity.
 */
public class UrlRouter implements Route {

    /**
     * Entry waiting for the card-list response. handleCardList writes it and its callback reads
     * this field rather than its own argument, so the callback routes whichever entry
     * handleCardList stored last.
     */
    private JSONObject pendingObject;

    /**
     * Marker checks run in a fixed order and each strips its marker before the next looks. For Url
     * "xunika#allauth#cardList" with a signed-in user, #allauth is removed to give
     * "xunika#cardList", and #AcLostReport and #auth are absent. #cardList plus loggedIn then
     * hands off to handleCardList.
     */
    @Override
    public void handle(final Context context, final JSONObject object, final Bundle bundle) {
        // An entry with no Url, or with an empty one, is only logged and nothing opens.
        if (TextUtils.isEmpty(object.optString("Url"))) {
            com.orhanobut.logger.Logger.d("错误，Url字段为空或者值为空");
            return;
        }
        // The login screen is forced only when both the loggedIn flag is false and UserManager
        // holds no user. If either says a user exists, the marker is stripped and routing goes on.
        if (object.optString("Url").contains("#allauth") && (!AppConfig.loggedIn && UserManager.getInstance().getUser() == null)) {
            ActivityUtils.startActivity((android.app.Activity) context, new Intent(context, LoginActivity.class));
            return;
        }
        if (object.optString("Url").contains("#allauth")) {
            try {
                // Stripping matters because routeUrl compares bare names with equals.
                // "paySetting#allauth" would otherwise match no branch. replace removes every
                // occurrence of the marker.
                object.put("Url", object.optString("Url").replace("#allauth", ""));
            } catch (Exception e) {
                com.orhanobut.logger.Logger.d("错误，Url字段处理#allauth异常");
            }
        }
        if (object.optString("Url").contains("#AcLostReport")) {
            // The status gate applies only when signed in. A status other than "0" shows the
            // account-status alert and stops. Signed-out users simply have the marker stripped and
            // continue.
            if (AppConfig.loggedIn && !"0".equals(UserManager.getInstance().getUser().getUserStatus())) {
                CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getUserStatus());
                return;
            }
            try {
                object.put("Url", object.optString("Url").replace("#AcLostReport", ""));
            } catch (Exception e) {
                com.orhanobut.logger.Logger.d("错误，Url字段处理#AcLostReport异常");
            }
        }
        // A signed-in user whose type is "0" gets the real-name prompt instead of the target. In
        // every other case, including signed out, #auth is removed and routing continues.
        if (object.optString("Url").contains("#auth") && AppConfig.loggedIn && "0".equals(UserManager.getInstance().getUser().getUserType())) {
            showRealNameAuthDialog(context);
            return;
        } else if (object.optString("Url").contains("#auth")) {
            try {
                object.put("Url", object.optString("Url").replace("#auth", ""));
            } catch (Exception e) {
                com.orhanobut.logger.Logger.d("错误，Url字段处理#auth异常");
            }
        }
        //需要卡列表跳转
        if (object.optString("Url").contains("#cardList") && AppConfig.loggedIn) {
            // Routing is finished later inside the request callback, so handle returns before any
            // screen opens. When signed out, #cardList is left in the Url, so a bare name like
            // "xunika#cardList" matches no branch in routeUrl and is only logged.
            handleCardList(context, bundle, object);
            return;
        }
        // Reached with all handled markers stripped, except #cardList when signed out.
        routeUrl(context, object, bundle);
    }


    @Override
    public boolean accepts(JSONObject object) {
        // Entries with an AppUrl are left to another route. An empty Url (title-bar buttons and
        // their menu items always carry one) is left to the FeedUrl/fallback routes.
        return !object.has("AppUrl") && !TextUtils.isEmpty(object.optString("Url"));
    }


    /**
     * 处理URL跳转
     *
     * @param context
     * @param object
     * @param bundle
     */
    private void routeUrl(final Context context, JSONObject object, final Bundle bundle) {
        //跳内部浏览器页面
        if (object.optString("Url").contains("://")) {
            if (object.optString("Url").lastIndexOf(".pdf") != -1) {
                Router.sharedRouter().open("pdf", bundle);
            } else {
                Router.sharedRouter().open("Url", bundle);
            }
            return;
        }
        // Bare names must equal a branch string exactly, case included. Names that match none are
        // logged and nothing opens.
        if (!object.optString("Url").contains("://")) {
            if ("scancode".equals(object.optString("Url"))) {
                openScanCode(context);
            } else if ("public/search".equals(object.optString("Url"))) {
                // The Url itself is used as the route key here, unlike the fixed "pdf", "Url" and
                // "flash" keys.
                Router.sharedRouter().open(object.optString("Url"), bundle);
                return;
            } else if ("flash".equals(object.optString("Url"))) {
                // After opening the flash route the current Activity is finished, so the user
                // cannot go back to it.
                Router.sharedRouter().open("flash", bundle);
                ((Activity) (context)).finish();
            } else if ("login".equals(object.optString("Url"))) {
                // Named "login" but, for a signed-in user, this asks to confirm logout. Signed-out
                // users get the login screen.
                confirmLogout(context);
            } else if ("loginPWUp".equals(object.optString("Url"))) {
                showLoginPwPending(context);
            } else if ("GestureSetting".equals(object.optString("Url"))) {
                openGestureSetting(context);
            } else if ("pinPW".equals(object.optString("Url"))) {
                showPinPwPending(context);
            } else if ("QRCode".equals(object.optString("Url"))) {
                openPayCode(context);
            } else if ("paySetting".equals(object.optString("Url"))) {
                ActivityUtils.startActivity((android.app.Activity) context, new Intent(context, PaySettingActivity.class));
            } else if ("scancode".equals(object.optString("Url"))) {
                openScanCode(context);
            } else if ("cardmanager".equals(object.optString("Url"))) {
                openCardManagerPage(context);
            } else if ("CardPwdModify".equals(object.optString("Url"))) {
                openCardPwdModify(context);
            } else if ("LoginPwdReset".equals(object.optString("Url"))) {
                openLoginPwdReset(context);
            } else if ("LoginPwdUpdate".equals(object.optString("Url"))) {
                openLoginPwdUpdate(context);
            } else if ("PayPwdReset".equals(object.optString("Url"))) {
                // Both reset entries share one gate and differ only in the screen class passed.
                openPayPwdReset(context, PayPwdResetIDModeActivity.class);
            } else if ("PayPwdResetCardMode".equals(object.optString("Url"))) {
                openPayPwdReset(context, PayPwdResetCardModeActivity.class);
            } else if ("PayPwdUpdate".equals(object.optString("Url"))) {
                openPayPwdUpdate(context);
            } else if ("CardPwdReset".equals(object.optString("Url"))) {
                openCardPwdReset(context);
            } else if ("CardJieGua".equals(object.optString("Url"))) {
                openCardJieGua(context);
            } else if ("CardLostReport".equals(object.optString("Url"))) {
                openCardLostReport(context);
            } else if ("PayPwdSetting".equals(object.optString("Url"))) {
                openPayPwdSetting(context);
            } else if ("xunika".equals(object.optString("Url"))) {
                openCardManager(context);
            } else if ("MyYunPayCard".equals(object.optString("Url"))) {
                // Login gate written inline: the chosen class is either the card screen or
                // LoginActivity.
                ActivityUtils.startActivity((Activity) context, new Intent(context, AppConfig.loggedIn ? com.melvitix.iap.ui.yunpay.MyYunPayCardActivity.class : LoginActivity.class));
            } else if ("location".equals(object.optString("Url"))) {
                // Only a HomeActivity can start location. From any other screen this entry does
                // nothing.
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).startLocation();
                }
            } else if ("CardTransfer".equals(object.optString("Url"))) {
                openCardTransfer(context);
            } else if ("MessageBoard".equals(object.optString("Url"))) {
                openMessageBoard(context);
            } else if ("myQuickPass".equals(object.optString("Url"))) {
                //是否支持Nfc
                if (NfcUtils.isSupported(context)) {
                    ActivityUtils.startActivity((Activity) context, new Intent(context, MyUnionPayCardActivity.class));

                } else {
                    // Devices without NFC get a long toast instead of the card screen.
                    ToastUtils.showLongToast(context, "该设备不支持NFC功能");

                }
            } else if ("applyQuickPass".equals(object.optString("Url"))) {
                if (NfcUtils.isSupported(context)) {
                    // Needs NFC first, then the phone-state permission flow in applyQuickPass.
                    applyQuickPass(context);
                } else {
                    ToastUtils.showLongToast(context, "该设备不支持NFC功能");
                }
            } else if ("OnlineTransaction".equals(object.optString("Url")) || "UnionPaySetting".equals(object.optString("Url"))
                    || "DeletedUnionPayCard".equals(object.optString("Url"))) {
                if (NfcUtils.isSupported(context)) {
                    // The activity class is built from the Url by name. The unionpay UI package
                    // prefix plus "OnlineTransaction" plus "Activity" gives
                    // OnlineTransactionActivity in that package. Renaming any of these three
                    // activities is not caught at compile time.
                    ActivityUtils.startActivity((Activity) context, new Intent().setClassName(context,
                            "com.melvitix.iap.ui.unionpay." + object.optString("Url") + "Activity"));
                } else {
                    ToastUtils.showLongToast(context, "该设备不支持NFC功能");
                }
            } else if ("PayPwdManager".equals(object.optString("Url"))) {
                ActivityUtils.startActivity((Activity) context, new Intent(context, PayPwdManagerActivity.class));
            } else if ("questions".equals(object.optString("Url"))) {
                // A fixed "FAQ" key is passed; the entry's own fields are not.
                CPJump.askWebAppInfo(context, "FAQ");
            } else if ("FingerPrintSetting".equals(object.optString("Url"))) {
                openFingerPrintSetting(context);
            } else if ("supportUniconMerchant".equals(object.optString("Url"))) {
                // Shows a "coming soon" message; nothing opens.
                DialogUtils.showMessage(context, "敬请期待");
            } else if ("hotcardrecommend".equals(object.optString("Url"))) {
                // The action is prefixed with this app's package name. Because it goes through
                // LocalBroadcastManager, only receivers registered in this process for that exact
                // action get it.
                String action = context.getPackageName() + ":android.intent.action.cardshop.home";
                Intent intent = new Intent(action);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                com.orhanobut.logger.Logger.d("不识别的URL配置,不打开未知原生视图");
            }
            return;
        }
    }

    /**
     * 检查卡列表是否有数据
     *
     * @param context
     * @param bundle
     * @param object
     */
    private void handleCardList(final Context context, final Bundle bundle, JSONObject object) {
        // Stored before the request so the asynchronous callback can read it. A later call
        // overwrites it.
        pendingObject = object;
        Map<String, String> params = new HashMap<String, String>();
        // getUser() is dereferenced without a check; handle reaches here only when loggedIn is
        // true.
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("Entrance", "");
        final LoadingDialog progressDialog = LoadingDialog.create(context, 6000L, null);
        progressDialog.show();
        // Request "1012" with the user id and an empty Entrance. The loading dialog is given to
        // ApiRequest along with the callback.
        ApiRequest.postRequest(context, "1012", 0, params, new JsonCallback() {
            @Override
            public void execute(JSONObject object) {
                // The QuickList array is turned into Card objects with Gson via its JSON text. A
                // TypeToken keeps the generic List<Card> type.
                JSONArray data = JsonUtils.getJsonArray(object, "QuickList");
                Gson gson = new Gson();
                List<Card> cards = gson.fromJson(data.toString(), new TypeToken<List<Card>>() {
                }.getType());
                // An empty list routes nothing. Only xunika entries react: "xunika#cardList"
                // becomes "xunika" and opens the apply screen directly. Other Urls containing
                // xunika show an apply prompt first, and any other Url with an empty list does
                // nothing.
                if (cards != null && cards.size() == 0) {
                    if (pendingObject.optString("Url").contains("xunika")) {
                        if ("xunika".equals(pendingObject.optString("Url").replace("#cardList", ""))) {
                            ActivityUtils.startActivity((Activity) context, new Intent(context, CardXuniApplyActivity.class));
                        } else {
                            new AlertView.Builder()
                                    .b("为了更便捷的使用我们为您提供的服务，请先申领汇达虚拟卡。")
                                    .c("取消")
                                    .a(new String[]{
                                            "申领云闪付卡"})
                                    .setOnItemClickListener(new com.bigkoo.alertview.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                            // Position 0 is the only listed item; any other
                                            // position leaves the prompt without action.
                                            if (position == 0) {
                                                ActivityUtils.startActivity((Activity) context, new Intent(context, CardXuniApplyActivity.class));
                                            }
                                        }
                                    }).setStyle(AlertView.Style.Alert).setContext(context).build().show();
                        }
                    }
                    return;
                } else if (cards != null) {
                    if (pendingObject.optString("Url").contains("#cardList")) {
                        try {
                            pendingObject.put("Url", pendingObject.optString("Url").replace("#cardList", ""));
                            routeUrl(context, pendingObject, bundle);
                        } catch (Exception e) {
                            com.orhanobut.logger.Logger.d("错误，Url字段处理#cardList异常");
                        }
                    }
                }
            }
        }, null, progressDialog);
    }

    /***
     * 申领云闪付卡
     * @param context
     */
    private void applyQuickPass(final Context context) {
        // Asks for READ_PHONE_STATE through Dexter before opening the apply screen. The listener
        // has one callback for each outcome: denied, granted and rationale.
        com.karumi.dexter.Dexter.withActivity((Activity) context)
                .withPermission(Manifest.permission.READ_PHONE_STATE)
                .withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionRequest) {
                        //不在允许再提示授权了
                        final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(context, "获取手机识别码权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权");
                        // Shown when the permission is denied; the single button only closes the
                        // dialog, so the apply screen never opens on this path.
                        dialog.b(1)
                                .a(new String[]{"确定"})
                                .d(14f);
                        dialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse permissionGrantedResponse) {
                        // Below API 23 the grant is checked again with ContextCompat. A failed
                        // check shows an alert whose click listener is empty, and the apply screen
                        // stays closed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            new AlertView("提示",
                                    "获取手机识别码权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权",
                                    null, new String[]{"确定"}, null, context,
                                    AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                }
                            }).show();
                        } else {
                            ActivityUtils.startActivity((Activity) context, new Intent(context, ApplyQuickPassActivity.class));
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, final PermissionToken token) {
                        // The two buttons settle the pending Dexter token. Cancel drops the
                        // request, confirm lets it go on to the system prompt.
                        final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(context, "获取手机识别码权限被禁止,我们需要这个权限,请允许它");
                        dialog.b(2)
                                .a("取消", "确定")
                                .d(14f);
                        dialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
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
                        });
                        dialog.show();
                    }
                }).check();
    }

    /***
     * 留言板
     * @param context
     */
    private void openMessageBoard(Context context) {
        // Same login gate as the other open methods: signed-out users get LoginActivity instead of
        // the target screen.
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, MessageBoardActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 打开卡列表界面
     *
     * @param context
     */
    private void openCardManager(Context context) {
        // Reached through "xunika", including after a non-empty card list. Unlike
        // openCardManagerPage, it opens CardManagerActivity with no user-type or status checks.
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, CardManagerActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 跳转卡转账界面
     *
     * @param context
     */
    private void openCardTransfer(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, CardTransferActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 跳转卡解挂界面
     *
     * @param context
     */
    private void openCardJieGua(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, CardJieGuaActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 跳转挂失界面
     *
     * @param context
     */
    private void openCardLostReport(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, CardGuaShiActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 支付密码重置
     *
     * @param context
     */
    private void openPayPwdReset(Context context, Class<?> screen) {
        // screen is either the ID-mode or card-mode reset activity, chosen by routeUrl from the
        // Url name.
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {

            Intent intent = new Intent(context, screen);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 卡密码重置
     *
     * @param context
     */
    private void openCardPwdReset(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, CardPwdResetActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 跳转支付密码更改界面
     *
     * @param context
     */
    private void openPayPwdUpdate(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            // A PayPinFlag of "0" shows a message asking the user to set a payment password first.
            // Any other value, including null, opens the update screen.
            String payPwdStatus = UserManager.getInstance().getUser().getPayPinFlag();
            if ("0".equals(payPwdStatus)) {
                DialogUtils.showMessage(context, "请先设置支付密码");
            } else {
                Intent intent = new Intent(context, PayPwdUpdateAcitivity.class);
                ActivityUtils.startActivity((Activity) context, intent);
            }
        }
    }

    /**
     * 登录密码重置
     *
     * @param context
     */
    private void openLoginPwdReset(final Context context) {
        // Signed-in users are not sent straight to a screen. The user's mobile is first posted as
        // request "1032".
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            // 调用接口判断身份
            Map<String, String> params = new HashMap<>();
            params.put("Mobile", UserManager.getInstance().getUser().getMobile());
            ApiRequest.postRequest(context, "1032", 0, params, new JsonCallback() {
                @Override
                public void execute(JSONObject object) {
                    // UserType from the response and the stored mobile go into a serializable bean
                    // under "reqParam". The auth screen receives it in its extras. No loading
                    // dialog is passed for this request.
                    ReqLoginPwdResetBean reqParam = new ReqLoginPwdResetBean();
                    reqParam.setUserType(object.optString("UserType"));
                    reqParam.setMobile(UserManager.getInstance().getUser().getMobile());
                    Intent intent = new Intent(context, LoginPwdResetAuthActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("reqParam", reqParam);
                    intent.putExtras(bundle);
                    ActivityUtils.startActivity((Activity) context, intent);
                }
            }, null, null);
        }
    }

    /**
     * 跳转登录密码更改界面
     *
     * @param context
     */
    private void openLoginPwdUpdate(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, LoginPwdUpdateAcitivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 卡密码修改
     *
     * @param context
     */
    private void openCardPwdModify(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, CardPwdModifyActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }


    /***
     * 卡管理
     * @param context
     */
    private void openCardManagerPage(Context context) {
        // Checks run in order: signed in, then user type "0" for the real-name prompt, then status
        // not "0" for the status alert. A user failing both sees only the real-name prompt.
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else if (UserManager.getInstance().getUser().getUserType().equals("0") && AppConfig.loggedIn) {
            showRealNameAuthDialog(context);
        } else if (AppConfig.loggedIn && !UserManager.getInstance().getUser().getUserStatus().equals("0")) {
            CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getUserStatus());
        } else {
            Intent intent = new Intent(context, CardManagerActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /***
     * 扫码收款
     * @param context
     */
    private void openScanCode(final Context context) {
        // Uses the same gate order as openCardManagerPage before asking for the CAMERA permission.
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            if (AppConfig.loggedIn && UserManager.getInstance().getUser().getUserType().equals("0")) {
                showRealNameAuthDialog(context);
            } else if (AppConfig.loggedIn && !UserManager.getInstance().getUser().getUserStatus().equals("0")) {
                CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getUserStatus());
            } else {
                com.karumi.dexter.Dexter.withActivity((Activity) context)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse permissionRequest) {
                                //不在允许再提示授权
                                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(context, "相机权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权");
                                dialog.b(1)
                                        .a(new String[]{"确定"})
                                        .d(14f);
                                dialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                            }

                            @Override
                            public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse permissionGrantedResponse) {
                                // Below API 23 camera availability is probed through CommonUtils
                                // instead of a permission check. This success path calls
                                // context.startActivity directly, not ActivityUtils as the others
                                // do.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !CommonUtils.isCameraAvailable()) {
                                    new AlertView("提示",
                                            "相机权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权",
                                            null, new String[]{"确定"}, null, context,
                                            AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                        }
                                    }).show();
                                } else {
                                    Intent intent = new Intent(context, ScanCodeActivity.class);
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, final PermissionToken token) {
                                // The cancel button drops the pending camera request; the confirm
                                // button continues it to the system prompt.
                                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(context, "相机权限被禁止,我们需要这个权限,请允许它");
                                dialog.b(2)
                                        .a("取消", "确定")
                                        .d(14f);
                                dialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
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
                                });
                                dialog.show();
                            }
                        }).check();
            }
        }
    }

    /***
     * 收款码界面
     * @param context
     */
    private void openPayCode(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else if (AppConfig.loggedIn && UserManager.getInstance().getUser().getUserType().equals("0")) {
            showRealNameAuthDialog(context);
        } else if (AppConfig.loggedIn && !UserManager.getInstance().getUser().getUserStatus().equals("0")) {
            CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getUserStatus());
        } else {
            // Repeated taps that isFastClick reports as fast are ignored, so the pay-code screen
            // is not stacked twice.
            if (!CommonUtils.isFastClick()) {
                Intent intent = new Intent(context, PayCodeActivity.class);
                ActivityUtils.startActivity((Activity) context, intent);
            }
        }
    }

    /**
     * 小额PIN码重置
     */
    private void showPinPwPending(Context context) {
        // Signed-in users only see a "not yet developed" message.
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            DialogUtils.showMessage(context, "功能暂未开发");
        }
    }

    private void openGestureSetting(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {

            // Opens the gesture setting screen with no user-type or status checks beyond the login
            // gate.
            Intent intent = new Intent(context, MyGestureSettingActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }

    }

    /**
     * 指纹设置
     */
    private void openFingerPrintSetting(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            Intent intent = new Intent(context, MyFingerSettingActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /**
     * 登录密码修改
     */
    private void showLoginPwPending(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            // Like showPinPwPending, this only reports the feature as not yet developed to a
            // signed-in user.
            DialogUtils.showMessage(context, "功能暂未开发");
        }
    }

    /**
     * 登出
     */
    private void confirmLogout(final Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            final com.flyco.dialog.c.a_2 dialog = DialogUtils
                    .createWarningDialog(context, "您确定要退出登录吗");
            dialog.b(2).a("取消", "确定");
            // The first listener closes the dialog and the second closes it and then calls
            // CommonUtils.logout, matching the two labels set just above.
            dialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.cancel();
                }
            }, new com.flyco.dialog.listener.OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.cancel();
                    CommonUtils.logout(context);
                }
            });
            dialog.show();
        }
    }

    /***
     * 支付密码设置
     * @param context
     */
    private void openPayPwdSetting(Context context) {
        if (!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        } else {
            // Payment password setup starts from the pre-setting screen; no PayPinFlag check is
            // made here.
            Intent intent = new Intent(context, PayPwdSettingPreActivity.class);
            ActivityUtils.startActivity((Activity) context, intent);
        }
    }

    /***
     * 实名认证提示Dialog
     * @param context
     */
    private void showRealNameAuthDialog(final Context context) {
        // Used by the #auth marker and the card-manager, scan and pay-code gates. Only position 0,
        // the single listed item, starts AuthPrimaryLevelActivity.
        new AlertView.Builder()
                .b("为了更便捷的使用我们为您提供的服务，请先完成账户实名认证")
                .c("稍后认证")
                .a(new String[]{
                        "立即认证"})
                .setOnItemClickListener(new com.bigkoo.alertview.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            Intent intent = new Intent(context, AuthPrimaryLevelActivity.class);
                            ActivityUtils.startActivity((android.app.Activity) context, intent);
                        }
                    }
                }).setStyle(AlertView.Style.Alert).setContext(context).build().show();

    }
}
