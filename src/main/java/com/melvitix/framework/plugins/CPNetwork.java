/*
 * Bridges page-script network calls to HttpClient. Each public Request method reads Url and Params
 * from the entity's JSON params and flattens Params into a string map with JsonToMap. It then runs
 * a GET, POST, image upload or image download on the HttpClient obtained for the web view's
 * activity. Every reply goes through initResult, which wraps it as a status/data JSON text and
 * decrypts CardNo, Mobile and IdCode before the entity's callback receives it. Downloaded bitmaps
 * are first turned into Base64 PNG text by bitmaptoString, and the POST path also checks RespCode
 * and may send a local broadcast before answering.
 */
package com.melvitix.framework.plugins;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.CipherUtils;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.PluginEntity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class CPNetwork extends CSIIPlugin {

    private final static String TAG = "CPNetwork";
    public static String ClassName = "";
    /**
     * Messenger around the bound service's binder: set when serviceConnection reports a connection
     * and reset to null when it reports a disconnect.
     */
    private Messenger mService = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * 请求GetForString
     */
    public void RequestGetForString(final PluginEntity entity) {
        String url = "";
        JSONObject params = null;
        try {
            JSONObject object = new JSONObject(entity.getParams().toString());
            url = object.optString("Url");
            // Params may be a nested object or a JSON string, since optString returns the text of
            // either. An absent key gives an empty string and leaves params null, which JsonToMap
            // turns into an empty map.
            String json = object.optString("Params");
            if (!"".equals(json)) {
                params = new JSONObject(json);
            }
            Logger.debug(TAG, "RequestGetForString:params:" + params);
        } catch (JSONException e) {
            // A parse failure is only logged. The request is still sent with whatever url was read
            // before the error (empty if the outer JSON was invalid) and an empty parameter map.
            Logger.error(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
            Logger.error(TAG, e.getMessage());
        }
        // The literal 4 is handed to getForString as is. onSuccess casts the reply to String, so
        // this call has to deliver text.
        HttpClient.getInstance(entity.getWebView().getActivity()).getForString(url, 4,
                JsonToMap(params), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        entity.getCallback().callback(initResult(200, (String) data));
                    }

                    @Override
                    public void onError(Object msg) {
                        // A null error is replaced by a fixed failure text, so initResult always
                        // gets a string to wrap.
                        if (msg != null) {
                            entity.getCallback().callback(initResult(0, (String) msg));
                        } else {
                            entity.getCallback().callback(initResult(0, "请求失败!"));
                        }
                    }
                });
    }

    /**
     * 请求Post请求
     */
    public void RequestPostForString(final PluginEntity entity) {
        String url = "";
        JSONObject params = null;
        try {
            JSONObject object = new JSONObject(entity.getParams().toString());
            url = object.optString("Url");
            String json = object.optString("Params");
            if (!"".equals(json)) {
                params = new JSONObject(json);
            }
            Logger.debug(TAG, "RequestPostForString:params:" + params);
        } catch (JSONException e) {
            Logger.error(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
            Logger.error(TAG, e.getMessage());

        }
        // Parsing is the same as in the GET path; the literal 3 is passed to postForString
        // unchanged.
        HttpClient.getInstance(entity.getWebView().getActivity()).postForString(url, 3,
                JsonToMap(params), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            // The body is parsed here only to read RespCode; the callback still
                            // receives the raw text through initResult.
                            JSONObject jsonObject = new JSONObject(data.toString());
                            // For RespCode 100052 an action ending in accountout is broadcast, and
                            // for 000018 one ending in sessiontimeout. Each broadcast carries the
                            // serialized entity under PluginEntity and RespMsg under result, with
                            // the package name as the action prefix.
                            if ("100052".equals(jsonObject.optString("RespCode"))) {
                                Intent loginNamePwdIntent = new Intent(
                                        entity.getActivity().getPackageName() + ":android.intent.action.trans.accountout");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PluginEntity", entity);
                                loginNamePwdIntent.putExtras(bundle);
                                loginNamePwdIntent.putExtra("result", jsonObject.optString("RespMsg"));
                                LocalBroadcastManager.getInstance(entity.getActivity()).sendBroadcast(loginNamePwdIntent);
                            } else if ("000018".equals(jsonObject.optString("RespCode"))) {
                                Intent loginNamePwdIntent = new Intent(
                                        entity.getActivity().getPackageName() + ":android.intent.action.trans.sessiontimeout");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("PluginEntity", entity);
                                loginNamePwdIntent.putExtras(bundle);
                                loginNamePwdIntent.putExtra("result", jsonObject.optString("RespMsg"));
                                LocalBroadcastManager.getInstance(entity.getActivity()).sendBroadcast(loginNamePwdIntent);
                            }
                            // The callback fires after any broadcast, whichever RespCode came
                            // back, and is skipped only when the entity has none.
                            if (entity.getCallback() != null)
                                entity.getCallback().callback(initResult(200, (String) data));
                        } catch (JSONException ex) {
                            // A body that is not a JSON object skips the RespCode check but is
                            // still returned with status 200.
                            ex.printStackTrace();
                            if (entity.getCallback() != null)
                                entity.getCallback().callback(initResult(200, (String) data));
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        if (entity.getCallback() != null) {
                            if (error != null) {
                                entity.getCallback().callback(initResult(0, (String) error));
                            } else {
                                entity.getCallback().callback(initResult(0, "请求失败!"));
                            }
                        }
                    }
                });
    }

    /**
     * 请求v图片上传base64
     */
    public void RequestImageForUpload(final PluginEntity entity) {
        String url = "";
        JSONObject params = null;
        try {
            JSONObject object = new JSONObject(entity.getParams().toString());
            url = object.optString("Url");
            String json = object.optString("Params");
            if (!"".equals(json)) {
                params = new JSONObject(json);
            }
            Logger.debug(TAG, "RequestImageForUpload:params:" + params);
        } catch (JSONException e) {
            Logger.error(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
            Logger.error(TAG, e.getMessage());
        }
        // The literal 6 is passed to uploadImage unchanged. Success text is wrapped with status
        // 200 and the error object with status 0.
        HttpClient.getInstance(entity.getWebView().getActivity()).uploadImage(url, 6,
                JsonToMap(params), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        if (entity.getCallback() != null)
                            entity.getCallback().callback(initResult(200, (String) data));
                    }

                    @Override
                    public void onError(Object error) {
                        if (entity.getCallback() != null) {
                            entity.getCallback().callback(initResult(0, (String) error));
                        }
                    }
                });
    }

    /**
     * 请求Image图片下载转成base64
     */
    public void RequestImageForDownload(final PluginEntity entity) {
        String url = "";
        JSONObject params = null;
        try {
            JSONObject object = new JSONObject(entity.getParams().toString());
            url = object.optString("Url");
            String json = object.optString("Params");
            if (!"".equals(json)) {
                params = new JSONObject(json);
            }
            Logger.debug(TAG, "RequestImageForDownload:params:" + params);
        } catch (JSONException e) {
            Logger.error(TAG, "RequestPostForString:参数格式错误！" + entity.getParams().toString());
            Logger.error(TAG, e.getMessage());
        }
        // The literal 5 is passed to downloadImage unchanged; this callback's success value is
        // expected to be a Bitmap.
        HttpClient.getInstance(entity.getWebView().getActivity()).downloadImage(url, 5,
                JsonToMap(params), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The Base64 text is not JSON, so initResult fails to parse it and stores
                        // the text itself as data, giving {"status":200,"data":"<base64>"}.
                        String str = bitmaptoString((Bitmap) data);
                        if (entity.getCallback() != null)
                            entity.getCallback().callback(initResult(200, str));
                    }

                    @Override
                    public void onError(Object error) {
                        if (entity.getCallback() != null)
                            entity.getCallback().callback(initResult(0, (String) error));
                    }
                });
    }

    /**
     * 将JSONObject转换为请求参数Map
     *
     * @param json jsonObject
     * @return 转换失败时返回null
     */
    private Map<String, String> JsonToMap(JSONObject json) {
        // Each value is stringified with "" + value. For example, {"a":1,"b":true,"c":{"d":2}}
        // becomes a to "1", b to "true" and c to the text {"d":2}. A null json yields an empty
        // map, while any exception during iteration throws away the partial map and returns null.
        Map<String, String> params = new HashMap<String, String>();
        try {
            // 设置请求参数
            if (json != null) {
                Iterator<?> it = json.keys();
                int index = 0;
                while (it.hasNext()) {
                    String currentKey = it.next().toString();
                    params.put(currentKey, "" + json.get(currentKey));
                    index++;
                }
            }
        } catch (Exception ex) {
            params = null;
            Logger.error(TAG, "Josn转Map失败！json：" + json.toString());
            Logger.error(TAG, ex.getMessage());
        }
        return params;
    }

    /**
     * 返回Image编码
     */
    private String bitmaptoString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output; a null bitmap
        // fails here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        // Base64.DEFAULT inserts line breaks, so the returned text is not a single line.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 将解密后的msg返回给调用者
     */
    private String initResult(int status, String msg) {
        // msg is first parsed as a JSON object. On success, each of CardNo, Mobile and IdCode that
        // is present and non-empty is replaced by CipherUtils.decrypt of its text, and the object
        // becomes data; otherwise msg goes in as a plain string. For example, initResult(0,
        // "请求失败!") gives {"status":0,"data":"请求失败!"}, and a body {"Mobile":"X"} with status 200
        // gives {"status":200,"data":{"Mobile":decrypt("X")}}.
        JSONObject result = new JSONObject();
        boolean flag = false;
        JSONObject temp = null;
        try {
            temp = new JSONObject(msg);
            if (temp.has("CardNo") && !TextUtils.isEmpty(temp.optString("CardNo"))) {
                Logger.error(TAG, "返回给vx的报文返回前CardNo原：" + temp.optString("CardNo"));
                temp.put("CardNo", CipherUtils.decrypt(temp.optString("CardNo")));
            }
            if (temp.has("Mobile") && !TextUtils.isEmpty(temp.optString("Mobile"))) {
                Logger.error(TAG, "返回给vx的报文返回前Mobile原：" + temp.optString("Mobile"));
                temp.put("Mobile", CipherUtils.decrypt(temp.optString("Mobile")));
            }
            if (temp.has("IdCode") && !TextUtils.isEmpty(temp.optString("IdCode"))) {
                Logger.error(TAG, "返回给vx的报文返回前IdCode原：" + temp.optString("IdCode"));
                temp.put("IdCode", CipherUtils.decrypt(temp.optString("IdCode")));
            }
            // Reached only after parsing and all three decryptions finish; a JSONException before
            // this point leaves data as the original msg, and a JSON array body takes that path
            // too.
            flag = true;
        } catch (JSONException e) {
            flag = false;
        }
        try {
            result.put("status", status);
            if (flag) {
                result.put("data", temp);
            } else {
                result.put("data", msg);
            }
        } catch (JSONException e) {
        }
        return result.toString();
    }
}
