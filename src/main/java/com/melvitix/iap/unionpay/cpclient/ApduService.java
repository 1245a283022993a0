/*
 * Receives NFC command APDUs from the platform's host card emulation and hands each one to the
 * shared CpApplicationController on a background thread. processCommandApdu first checks a stored
 * "Unlock" flag and the keyguard, then queues the work and returns null, so the reply is sent
 * later through sendResponseApdu. When the NFC link is lost, onDeactivated aborts the controller's
 * current payment transaction.
 */
package com.melvitix.iap.unionpay.cpclient;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApduService extends HostApduService {
    private static final String TAG = ApduService.class.getSimpleName();
    /**
     * A single worker thread runs the queued APDUs one at a time, in the order they arrive.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    protected SharedPreferences preferences;

    public boolean isKeyguardLocked() {
        KeyguardManager kgManager = (KeyguardManager) this.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        return kgManager.inKeyguardRestrictedInputMode();
    }

    @Override
    public void onDeactivated(int reason) {
        if (reason == HostApduService.DEACTIVATION_LINK_LOSS) {
            Log.i(TAG, "onDeactivated() the NFC field is lost.");
            getApplicationContext();
            CpApplicationController.getInstance().abortPaymentTransaction();
        } else {
            Log.w(TAG, "onDeactivated() another payment application has been selected for the APDU service.");
        }
    }

    @Override
    public byte[] processCommandApdu(final byte[] apdu, Bundle extras) {
        // The preferences are loaded on the first APDU and reused for later ones.
        if (preferences == null) {
            preferences = getSharedPreferences("CSII_BANK", MODE_PRIVATE);
        }
        // Unless "Unlock" is true, a locked keyguard stops processing: a toast asks the user to
        // unlock, and no response is produced.
        if (!preferences.getBoolean("Unlock", false)) {
            if (isKeyguardLocked()) {
                Toast.makeText(this, "当前支付模式为亮屏支付，请先解锁后再操作！", Toast.LENGTH_LONG).show();
                return null;
            }
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                CpApplicationController controller = CpApplicationController.getInstance();
                controller.setContext(context.getApplicationContext());
                byte[] response = controller.processApdu(apdu, ApduService.this);
                sendResponseApdu(response);
            }
        };
        executor.submit(task);
        return null;
    }

}
