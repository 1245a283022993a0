/*
 * Static helpers that read device and display facts and adjust the status bar. Navigation-bar
 * height is reported only when hasNavigationBar finds the real screen larger than the app's usable
 * area. setStatusBarDarkMode tries the MIUI reflection hook, then the Meizu one, then the API 23
 * system flag, and stops at the first that succeeds. The other helpers read the device id, screen
 * width, version code and connectivity state, each on its own.
 */
package com.melvitix.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtils {

    /**
     * 返回 NavigationBar 的高度
     *
     * @param activity
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Returns 0 for a null activity or when no bar is detected. Otherwise it looks up the
        // system dimension by name in the android package.
        int result = 0;
        if (activity != null && hasNavigationBar(activity)) {
            String key = "navigation_bar_height";
            Resources res = activity.getResources();
            int resourceId = res.getIdentifier(key, "dimen", "android");
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 判断设备是否有   NavigationBar 的高度
     *
     * @param activity
     */
    public static boolean hasNavigationBar(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        // Below API 17 the real metrics are never filled and stay zero, so both differences below
        // are zero or negative and the result is false.
        if (Build.VERSION.SDK_INT >= 17) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // A bar is assumed when the real size exceeds the usable size in either dimension. For
        // example, a real height of 1920 and a usable height of 1794 gives true. A bar at the side
        // in landscape shows up in the width instead.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public static String getDeviceId2(Context ctx) {
        // Needs the phone-state permission on the platform, and getDeviceId can return null, e.g.
        // on devices without telephony.
        return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }


    //========================================状态栏设置========================================//

    public static int getScreenWidth(Context context){
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        return displayMetrics.widthPixels;
    }

    public static String getVersionCode(Context ctx) {

        // Stays 0 if the package lookup fails, so the result is then "0" rather than an exception.
        int versionCode = 0;

        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(versionCode);
    }

    /**
     * 设置状态栏暗色
     *
     * @param activity
     * @return 1 小米, 2 魅族, 3 Android 6.0 以上, 0 未设置
     */
    public static int setStatusBarDarkMode(Activity activity) {
        // Order matters: a device where the MIUI hook succeeds never gets the Meizu hook or the
        // system flag. Below API 19 nothing is tried and 0 is returned.
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkStatusBar(activity.getWindow(), true)) {
                return 1;
            }
            if (setMeizuDarkStatusBar(activity.getWindow(), true)) {
                return 2;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                // Replaces all system UI visibility flags with these two instead of adding them to
                // the current ones.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            }
        }
        return 0;
    }

    /**
     * 设置小米
     *
     * @param window
     * @param dark
     * @return
     */
    public static boolean setMiuiDarkStatusBar(final Window window, final boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Finds MIUI's flag and window method by reflection. On other systems the lookup
                // throws, and the empty catch leaves result false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The flag is passed as both value and mask to set it, or 0 is passed with the
                // mask to clear it.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置魅族状态栏暗色
     *
     * @param window
     * @param dark
     * @return
     */
    public static boolean setMeizuDarkStatusBar(final Window window, final boolean dark) {

        boolean result = false;

        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Reads the Meizu bit and flag field from the platform LayoutParams class. If
                // either is absent, the lookup throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Sets or clears only this bit and keeps the other bits in meizuFlags.
                    // setAttributes then applies the change.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    public static boolean isNetworkConnected(Context context) {
        try {
            // Counts only Wi-Fi and mobile networks in the CONNECTED state. Any exception makes
            // the method report a connection.
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifi = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
            boolean gprs = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
            return gprs || wifi;
        } catch (Exception e) {

            return true;
        }
    }


}
