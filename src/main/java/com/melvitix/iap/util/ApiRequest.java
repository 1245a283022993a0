/*
 * Sends JSON requests through the shared HttpClient and turns each reply into one of a few fixed
 * outcomes. A network failure cancels the loading dialog and may show a connection warning. A
 * reply is parsed on the handler's thread and routed by its code field to the success callback, a
 * forced-logout flow, or the error callback (or a message when there is no error callback).
 * postRequest and postRequestQuiet send to the fixed gateway with the transaction code as a
 * header, while requestByUrl sends to any address and only logs network failures. Each path that
 * ends a request dismisses or cancels the supplied dialog.
 */
package com.melvitix.iap.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.paycode.PayCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 工具方法，用于发送请求，简化代码的处理。
 */
public class ApiRequest {
    /**
     * Names of the reply fields that handleResponse reads. They are public and non-final, so
     * changing them changes how every later reply is parsed.
     */
    public static String respCodeKey = "RespCode";
    public static String respMsgKey = "RespMsg";
    /**
     * Reply codes are compared by exact string equality with the code field: successCode selects
     * the success callback and logoutCode selects the forced-logout flow.
     */
    public static String successCode = "000000";
    public static String logoutCode = "000018";

    /**
     * Created when the class is first loaded, so it is bound to that thread's Looper, since the
     * no-argument Handler uses the current thread's. handleResponse posts every reply here, which
     * keeps callbacks and dialogs on that thread.
     */
    public static Handler mainHandler = new Handler();

    /**
     * 发送json请求，并处理通用逻辑，Json 对象。
     *
     * @param context         上下文对象
     * @param transCode       交易码
     * @param params          交易参数
     * @param header          请求的header，暂时为null
     * @param successCallback 成功回调，可为null
     * @param errorCallback   错误回调，可为null
     * @param dialog
     */
    public static void postRequest(final Context context,
                                   final String transCode,
                                   Object params,
                                   Map<String, String> header,
                                   final JsonCallback successCallback,
                                   final JsonCallback errorCallback,
                                   final Dialog dialog) {
        // Delegates with showErrorMsg true, so a network failure shows the connection warning
        // unless the context is a PayCodeActivity.
        postRequest(context, transCode, params, header, successCallback, errorCallback, dialog, true);
    }

    /**
     * 发送json请求，并处理通用逻辑，Json 对象。
     *
     * @param context         上下文对象
     * @param transCode       交易码
     * @param params          交易参数
     * @param header          请求的header，暂时为null
     * @param successCallback 成功回调，可为null
     * @param errorCallback   错误回调，可为null
     * @param dialog
     * @param showErrorMsg
     */
    public static void postRequest(final Context context,
                                   final String transCode,
                                   Object params,
                                   Map<String, String> header,
                                   final JsonCallback successCallback,
                                   final JsonCallback errorCallback,
                                   final Dialog dialog,
                                   final boolean showErrorMsg) {

        // An empty or null transaction code sends nothing: the dialog is cancelled if it is
        // showing, and neither callback ever runs.
        if (TextUtils.isEmpty(transCode)) {
            if (dialog != null && dialog.isShowing()) dialog.cancel();
            return;
        }
        // A null header is replaced by a new map. A non-null header is the caller's own map and
        // gets the TransCode entry written into it below.
        if (header == null) {
            header = new HashMap<>();
        }
        String url = "http://203.0.113.10:6080/apigate/appTransReq.do";
        header.put("TransCode", transCode);
        // Replies go to handleResponse for parsing and routing. onError handles failures reported
        // by the client and never calls errorCallback.
        HttpClient.getInstance(context).post(url, params, header, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse(context, transCode, response, successCallback, errorCallback, dialog);
            }

            @Override
            public void onError(Object error) {
                // The dialog is cancelled first, so it closes even when error is null and nothing
                // is logged or shown.
                if (dialog != null && dialog.isShowing()) dialog.cancel();
                if (error != null) {
                    com.orhanobut.logger.Logger.d("错误,接口: " + transCode + " 错误信息: " + error.toString(), new Object[0]);
                    //最后提示用户
                    if (showErrorMsg&&!(context instanceof PayCodeActivity)) {
                        // Reached only when showErrorMsg is true and the context is not a
                        // PayCodeActivity. The single button just cancels the warning.
                        final com.flyco.dialog.c.a_2 warningDialog = DialogUtils.createWarningDialog(context, "无法连接到服务器,请确保您的网络正常");
                        ((com.flyco.dialog.c.a_2) warningDialog.b(1)).a(new String[]{"确定"});
                        warningDialog.a(new com.flyco.dialog.listener.OnBtnClickL[]{new com.flyco.dialog.listener.OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                warningDialog.cancel();
                            }
                        }});
                        warningDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Classifies the reply on mainHandler's thread. A null response, text that is not JSON, or a
     * missing or empty code field all end in the unknown-error message. Otherwise the code picks
     * success, logout, the second logout-like code, or the error path, checked in that order.
     * transCode is not read. Any exception, including one thrown by either JsonCallback, is
     * caught, dismisses the dialog and shows the unknown-error message.
     */
    private static void handleResponse(final Context context, String transCode, final Object response, final JsonCallback successCallback, final JsonCallback errorCallback, final Dialog dialog) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response == null) {
                        com.orhanobut.logger.Logger.d("报文异常,提示未知错误", new Object[0]);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        DialogUtils.showMessage(context,"未知错误");
                        return;
                    }
                    // response.toString() must be the text of a JSON object; anything else throws
                    // and ends in the catch below.
                    JSONObject json = new JSONObject(response.toString());
                    // The has() check and the emptiness test together reject both an absent code
                    // and a present but empty one, e.g. {"RespCode":""}.
                    if (!json.has(respCodeKey) || TextUtils.isEmpty(json.optString(respCodeKey))) {
                        com.orhanobut.logger.Logger.d("报文异常,提示未知错误", new Object[0]);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        DialogUtils.showMessage(context,"未知错误");
                        return;
                    }
                    // The dialog is dismissed before the callback runs. If successCallback is
                    // null, the reply is accepted silently.
                    if (successCode.equals(json.optString(respCodeKey))) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (successCallback != null) {
                            successCallback.execute(json);
                        }
                    }
                    else if (logoutCode.equals(json.optString(respCodeKey))) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Marks the session as ended and sends the package-prefixed logout action
                        // as a local broadcast before showing the server's message.
                        AppConfig.loggedIn = false;
                        Intent intent=new Intent(context.getPackageName()+":android.intent.action.logout");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        AlertView alert=new AlertView.Builder().b(
                                json.optString(respMsgKey))
                                .a(new String[]{"确认"})
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        // Requires context to be an Activity. The cast runs when
                                        // the button is clicked, outside the try block above.
                                        ActivityUtils.startActivity((Activity)context, new Intent(context, LoginActivity.class));
                                        ActivityUtils.finishActivity((Activity)context);
                                    }
                                }).setStyle(AlertView.Style.Alert).setContext(context).build();
                        alert.show();

                        return;
                    }
                    else if ("100052".equals(json.optString(respCodeKey))) {
                        //弹出信息，跳转登录界面
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Same logout flow as the branch above, but it also stores null for the
                        // startGesture and startFinger preferences.
                        Intent intent=new Intent(context.getPackageName()+":android.intent.action.logout");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        AppConfig.loggedIn = false;
                        GestureSettingHelper.putPreference(context,"startGesture", null);
                        GestureSettingHelper.putPreference(context,"startFinger", null);
                        AlertView alert=new AlertView.Builder().b(
                                json.optString(respMsgKey))
                                .a(new String[]{"确认"})
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        ActivityUtils.startActivity((Activity)context, new Intent(context, LoginActivity.class));
                                        ActivityUtils.finishActivity((Activity)context);
                                    }
                                }).setStyle(AlertView.Style.Alert).setContext(context).build();
                        alert.show();
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // When an error callback is given, it replaces the default message, and
                        // the server's message is not shown here.
                        if (errorCallback != null) {
                            errorCallback.execute(json);
                        } else {
                            // optString yields an empty string when the message field is absent,
                            // so the message shown can be empty.
                            DialogUtils.showMessage(context,json.optString(respMsgKey));
                        }
                    }
                } catch (Exception e) {
                    com.orhanobut.logger.Logger.e("交易异常,提示未知错误", e);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    DialogUtils.showMessage(context,"未知错误");
                }
            }
        });
    }

    /**
     * 发送json请求，并处理通用逻辑，Json 对象，安静模式（不弹错误框）。
     *
     * @param context         上下文对象
     * @param transCode       交易码
     * @param params          交易参数
     * @param header          请求的header，暂时为null
     * @param successCallback 成功回调，可为null
     * @param errorCallback   错误回调，可为null
     * @param dialog 加载动画框
     */
    public static void postRequestQuiet(final Context context,
                                        String transCode,
                                        Object params,
                                        final Map<String, String> header,
                                        final JsonCallback successCallback,
                                        final JsonCallback errorCallback,
                                        final Dialog dialog) {
        // Passes showErrorMsg false, so network failures only cancel the dialog and log the error.
        // Reply handling is unchanged, including the logout alerts and the default error message.
        postRequest(context, transCode, params, header, successCallback, errorCallback, dialog, false);
    }

    /**
     * 向给定地址（而非交易网关）发送请求，应答按同样的通用逻辑处理。
     *
     * @param context         上下文对象
     * @param url             请求地址
     * @param params          交易参数
     * @param header          请求参数
     * @param successCallback 成功回调，可为null
     * @param errorCallback   错误回调，可为null
     * @param dialog 加载动画框
     */
    public static void requestByUrl(final Context context,
                                    final String url,
                                    Object params,
                                    Map<String, String> header,
                                    final JsonCallback successCallback,
                                    final JsonCallback errorCallback,
                                    final Dialog dialog) {
        // Unlike postRequest, no TransCode header is added and the url is not checked for
        // emptiness.
        if (header == null) {
            header = new HashMap<>();
        }
        HttpClient.getInstance(context).post(url, params, header, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // The url goes into the transCode slot. handleResponse does not read that slot, so
                // routing depends only on the reply.
                handleResponse(context, url, response, successCallback, errorCallback, dialog);
            }

            @Override
            public void onError(Object error) {
                // Network failures here never show a warning or call errorCallback: the dialog is
                // cancelled and a non-null error is logged.
                if (dialog != null && dialog.isShowing()) dialog.cancel();
                if (error != null) {
                    com.orhanobut.logger.Logger.d("错误,地址: " + url + " 错误信息: " + error.toString(), new Object[0]);
                }
            }
        });
    }

}
