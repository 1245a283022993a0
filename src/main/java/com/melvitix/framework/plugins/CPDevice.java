/*
 * Answers device and network queries from the web bridge, each method reading a platform value and
 * passing it as a string to the entity's callback. DeviceInfo bundles the app version name, a
 * fixed "Android" platform, the Settings.Secure ANDROID_ID, the model and the OS release into one
 * JSON object. Model, OSVersion, Platform, Uuid and VersionName each return one of these values
 * alone. NetworkMsg maps the active network through getConnectionInfo and getType to a label such
 * as "wifi", "2g", "3g", "4g", "unknown" or "none". NetworkStatus reports "true" or "false" for
 * mobile or Wi-Fi connectivity.
 */
package com.melvitix.framework.plugins;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.PluginEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */


public class CPDevice extends CSIIPlugin {

    private static String TAG = "Device";

    public void DeviceInfo(PluginEntity entity) {
        JSONObject jsonObject = new JSONObject();
        // Stays empty if the package manager cannot find the app's own package, so the JSON then
        // carries an empty VersionName.
        String VersionnName = "";
        try {
            VersionnName = entity.getActivity().getPackageManager()
                    .getPackageInfo(entity.getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(TAG, e.getMessage());
        }

        String uuid = Settings.Secure.getString(entity.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String Model = Build.MODEL;
        String OSVersion = Build.VERSION.RELEASE;
        try {
            jsonObject.put("VersionName", VersionnName);
            jsonObject.put("Platform", "Android");
            jsonObject.put("Uuid", uuid);
            jsonObject.put("Model", Model);
            jsonObject.put("OSVersion", OSVersion);
        } catch (JSONException e) {
        }
        if (entity.getCallback() != null) {
            entity.getCallback().callback(jsonObject.toString());
        }
    }

    //设备型号
    public void Model(PluginEntity entity) {
        // The callback is called without a null check here, as in OSVersion, Platform and Uuid, so
        // the entity must carry one.
        String Model = Build.MODEL;
        entity.getCallback().callback(Model);
    }

    public void NetworkMsg(PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                entity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (entity.getCallback() != null) {
            // getActiveNetworkInfo returns null when no network is active; getConnectionInfo turns
            // that into "none".
            entity.getCallback().callback(getConnectionInfo(connectivityManager.getActiveNetworkInfo()));
        }
    }

    public void NetworkStatus(PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }
        // Starts as true, so if the connectivity lookup throws, the page is told the device is
        // connected.
        boolean Status = true;
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    entity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean mobileConnected = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
            boolean wifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
            // Only the mobile and Wi-Fi network types are checked; for example, a device connected
            // only over ethernet reports false.
            Status = mobileConnected || wifiConnected;
        } catch (Exception e) {
        }

        if (entity.getCallback() != null) {
            // Concatenating with an empty string turns the boolean into the text "true" or
            // "false".
            entity.getCallback().callback(Status + "");
        }
    }


    public void OSVersion(PluginEntity entity) {
        String OSVersion = Build.VERSION.RELEASE;
        entity.getCallback().callback(OSVersion);
    }


    public void Platform(PluginEntity entity) {
        entity.getCallback().callback("Android");
    }

    public void Uuid(PluginEntity entity) {
        String uuid = Settings.Secure.getString(entity.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // ANDROID_ID comes from Settings.Secure, the same source DeviceInfo uses for its Uuid
        // field.
        entity.getCallback().callback(uuid);
    }

    public void VersionName(PluginEntity entity) {
        // The empty string is what the page receives when the package lookup fails; the failure is
        // only printed as a stack trace.
        String VersionnName = "";
        try {
            VersionnName = entity.getActivity().getPackageManager()
                    .getPackageInfo(entity.getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (entity.getCallback() != null) {
            entity.getCallback().callback(VersionnName);
        }
    }


    private static final String MOBILE = "mobile";
    private static final String WIMAX = "wimax";
    private static final String WIFI = "wifi";
    private static final String TYPE_UNKNOWN = "unknown";
    private static final String TYPE_ETHERNET = "ethernet";
    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_2G = "2g";
    private static final String TYPE_3G = "3g";
    private static final String TYPE_4G = "4g";
    private static final String TYPE_NONE = "none";
    private static final String GPRS = "gprs";
    private static final String EDGE = "edge";
    private static final String UMTS = "umts";
    private static final String CDMA = "cdma";
    private static final String GSM = "gsm";
    private static final String HSUPA = "hsupa";
    private static final String HSDPA = "hsdpa";
    private static final String HSPA = "hspa";
    private static final String HSPA_PLUS = "hspa+";
    private static final String EHRPD = "ehrpd";
    private static final String ONEXRTT = "1xrtt";
    private static final String UMB = "umb";
    private static final String LTE = "lte";

    private String getConnectionInfo(NetworkInfo info) {
        // A null info or one that is not connected both give "none"; only a connected network is
        // classified by getType.
        String type = TYPE_NONE;
        if (info != null) {
            if (!info.isConnected()) {
                type = TYPE_NONE;
            } else {
                type = getType(info);
            }
        }
        Logger.log("CordovaNetworkManager", "Connection Type: " + type);
        return type;
    }

    /**
     * Get the type of network we are connected to
     */
    private String getType(NetworkInfo info) {
        // Classifies by the type name, ignoring case. "WIFI" gives "wifi". For "MOBILE" the
        // subtype name decides: "EDGE" gives "2g", "HSDPA" or any name starting with "cdma" gives
        // "3g", and "LTE" or "HSPA+" gives "4g". Any other type or subtype stays "unknown".
        String type = TYPE_UNKNOWN;
        if (info != null) {
            String reason = info.getTypeName();
            // 判断wifi
            if (reason.toLowerCase().equals(WIFI)) {
                type = TYPE_WIFI;
            } else if (reason.toLowerCase().equals("mobile")) {
                reason = info.getSubtypeName();
                if (reason.toLowerCase().equals(GSM) || reason.toLowerCase().equals(GPRS) ||
                        reason.toLowerCase().equals(EDGE)) {
                    type = TYPE_2G;
                } else if (reason.toLowerCase().startsWith(CDMA) || reason.toLowerCase().equals(UMTS) ||
                        reason.toLowerCase().equals(ONEXRTT) || reason.toLowerCase().equals(EHRPD) ||
                        reason.toLowerCase().equals(HSUPA) || reason.toLowerCase().equals(HSDPA) ||
                        reason.toLowerCase().equals(HSPA)) {
                    type = TYPE_3G;
                } else if (reason.toLowerCase().equals(LTE) || reason.toLowerCase().equals(UMB) ||
                        reason.toLowerCase().equals(HSPA_PLUS)) {
                    type = TYPE_4G;
                }
            }
        } else {
            type = TYPE_NONE;
        }
        return type;
    }

}
