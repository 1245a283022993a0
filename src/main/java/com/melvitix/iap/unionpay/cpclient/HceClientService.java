/*
 * Android background service that keeps the CP client running after the controller starts it. It
 * exposes itself through a static instance between onCreate and onDestroy, so the controller can
 * find and stop it. Each start command asks the controller for a running client and returns
 * START_STICKY, which lets the system restart the service. All of its lifecycle methods lock on
 * the class object, the same lock getInstance uses.
 */
package com.melvitix.iap.unionpay.cpclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HceClientService extends Service {
    private static HceClientService instance = null;
    private CpApplicationController controller;


    public static HceClientService getInstance() {
        synchronized (HceClientService.class) {
            Log.v("HCE", "getInstance()" + (instance == null ? " instance is null" : ""));
            return instance;
        }
    }

    /**
     * Called by the controller when it closes its client. stopSelf ends the service, and the
     * resulting onDestroy clears the static instance.
     */
    protected void stopHceService() {
        synchronized (HceClientService.class) {
            Log.v("HCE", "HceClientService stop() begin.");
            stopSelf();
            Log.v("HCE", "HceClientService stop() end.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        synchronized (HceClientService.class) {
            Log.v("HCE", "HceClientService onCreate()");

            super.onCreate();

            instance = this;
            controller = CpApplicationController.getInstance();

            Log.v("HCE", "HceClientService onCreate() end");
        }
    }

    @Override
    public void onDestroy() {
        synchronized (HceClientService.class) {
            Log.v("HCE", "HceClientService onDestroy() begin");

            super.onDestroy();

            instance = null;
            controller = null;
            Log.v("HCE", "HceClientService onDestroy() end");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (HceClientService.class) {
            Log.v("HCE", "HceClientService onStartCommand() begin. start id: "
                    + startId + ", intent: " + intent);

            try {
                // An exception is only logged, and the service stays started either way.
                controller.getRunningCpClient();
            } catch (Exception e) {
                Log.e("HCE", "HceClientService onStartCommand() could not start the CP Client. Exception: " + e);
            }

            Log.v("HCE", "HceClientService onStartCommand() end.");
            return START_STICKY;
        }
    }


}
