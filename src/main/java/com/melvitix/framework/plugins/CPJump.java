/*
 * Opens another web app by its actionId. The id from the page is sent to a server endpoint, and
 * the returned JSON is handed to RouterControl, which routes to the target page. Errors and empty
 * replies are shown to the user as toasts or a message dialog, and nothing is sent back through
 * the page's callback.
 */
package com.melvitix.framework.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用调用类
 */

public class CPJump extends CSIIPlugin {

    /**
     * 通过actionId跳转到指定页面
     *
     */
    public void JumpZiptoZip(final PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }
        // The params are converted with toString, so they must be non-null; an empty id returns
        // here without any message.
        if (TextUtils.isEmpty(entity.getParams().toString())) {
            return;
        }
        String actionId = entity.getParams().toString();
        if (!TextUtils.isEmpty(actionId)) {
            askWebAppInfo(entity.getActivity(), actionId);
        } else {
            ToastUtils.showLongToast(entity.getActivity(), "目标ZIP的actionId不能为空");
        }
    }

    /**
     * 根据actionId向服务器获取待加载的网页应用所需的URL及参数信息
     */
    public static void askWebAppInfo(final Context context, String actionId) {
        Map<String, String> params = new HashMap<String, String>();
        // The actionId is the only request parameter, sent under the key "id".
        params.put("id", actionId);
        HttpClient.getInstance(context).request("http://203.0.113.10:1080/clients/app",
                0, params, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            // The whole response text goes to RouterControl, with null as the
                            // third argument.
                            RouterControl.getInstance(context).routeJson(context, result.toString(),null);
                        } else {
                            // JSON为空
                            ToastUtils.showLongToast(context, "返回数据出错啦");
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        // A non-null error is shown twice, as a long toast and as a message
                        // dialog; a null error shows only a generic "unknown error" dialog.
                        if (error != null) {
                            ToastUtils.showLongToast(context, error.toString());
                            DialogUtils.showMessage(context, error.toString());
                        } else {
                            // 未知异常
                            DialogUtils.showMessage(context, "未知错误");
                        }
                    }
                });
    }


}
