/*
 * Bound service that receives messages from other processes through a Messenger. It copies the
 * Cookie string in each message's data into the Network headers of this process, so later requests
 * made here carry that cookie. Clients bind, obtain the binder from onBind, and send their
 * messages to it.
 */
package com.melvitix.iap.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.melvitix.network.Network;

/**
 * Desc: 用于在多进程之间传值.
 *
 */
public class MutilProcessSyncService extends Service {
    private Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            com.orhanobut.logger.Logger.d("收到WebActivity消息", new Object[0]);
            // An empty or missing cookie is ignored, so the header already stored is kept.
            if (!TextUtils.isEmpty(msg.getData().getString("Cookie"))) {
                Network.getInstance(getApplicationContext()).getHeaders().put("Cookie",
                        msg.getData().getString("Cookie"));
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
