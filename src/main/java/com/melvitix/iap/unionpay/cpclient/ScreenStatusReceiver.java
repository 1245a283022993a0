/*
 * Listens for screen-off, screen-on and user-present broadcasts. The first two are only logged;
 * user-present also stores true under "ScreenStatus" in CpPreferences.
 */
package com.melvitix.iap.unionpay.cpclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            //屏幕灭屏广播
            Log.i("HCE", "黑屏了");
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // 屏幕亮屏广播
            Log.i("HCE", "亮屏了");
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // Unlocking is the only one of these events that changes stored state.
            Log.i("HCE", "用户解锁");
            CpPreferences.putBoolean("ScreenStatus", true);
        }

    }
}
