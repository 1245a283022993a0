/*
 * Settings screen with one switch, which stores the "Unlock" boolean in the private "CSII_BANK"
 * preferences, and a picture scaled to the screen width. initData binds the switch to its saved
 * value first, then loads the image. Each switch change is committed at once and followed by a
 * warning dialog that describes the new mode. The dialog's confirm button sets the switch to that
 * same state again and cancels the dialog.
 */
package com.melvitix.iap.ui.unionpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.view.SwitchView;

@SuppressLint("NewApi")
public class HCEAccountListSet extends IAPRootActivity {
    /**
     * Loaded on first use in initSwitch; a value already assigned is reused.
     */
    protected SharedPreferences preferences;

    /**
     * Created once and shared by both switch callbacks.
     */
    private SharedPreferences.Editor prefEditor;
    private SwitchView switchView;

    private ImageView showImage;
    private com.flyco.dialog.c.a_2 layout;

    private void initSwitch() {

        if (preferences == null) {
            preferences = getSharedPreferences("CSII_BANK", Context.MODE_PRIVATE);
        }
        switchView = (SwitchView) findViewById(R.id.sw_check);
        // The switch starts in the saved state, and is off when the key has never been written.
        if (preferences.getBoolean("Unlock", false)) {
            switchView.setOpened(true);
        } else {
            switchView.setOpened(false);
        }
        prefEditor = preferences.edit();
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView v) {
                // commit writes synchronously, so the new value is stored before the dialog
                // appears.
                prefEditor.putBoolean("Unlock", true);
                prefEditor.commit();
                layout = DialogUtils.createWarningDialog(getRootActivity(), "锁屏支付开启，您可以在锁定屏幕并且屏幕点亮的情况下进行支付");
                layout.b(1).a(new String[]{"确定"}).d(14);
                layout.a(new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Confirming re-applies the opened state, so the switch matches the stored
                        // value when the dialog closes.
                        switchView.setOpened(true);
                        layout.cancel();
                    }
                });
                layout.show();
            }

            @Override
            public void onClosed(SwitchView v) {
                // The closed state is stored in the same way, again before its dialog is shown.
                prefEditor.putBoolean("Unlock", false);
                prefEditor.commit();
                layout = DialogUtils.createWarningDialog(getRootActivity(), "锁屏支付关闭,您须在解锁屏幕且屏幕点亮的情况下进行支付");
                layout.b(1).a(new String[]{"确定"}).d(14);
                layout.a(new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Confirming re-applies the closed state before the dialog is cancelled.
                        switchView.setOpened(false);
                        layout.cancel();
                    }
                });
                layout.show();
            }
        });
    }

    private void initImage() {
        showImage = (ImageView) findViewById(R.id.show_iv);
        loadScaledImage();
    }

    // Scales the settings picture to the screen width minus a 20px margin, keeping its aspect ratio
    private void loadScaledImage() {
        Resources r = getResources();
        // Example: on a screen 1080 pixels wide the target width is 1060, so an 800x400 bitmap
        // becomes 1060x530, because 400 / 800 * 1060 = 530.
        int targetWidth = getResources().getDisplayMetrics().widthPixels - 20;
        Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.hce_setting);
        int width = bitmap.getWidth();
        // The height is computed as a float ratio times the target width and then truncated to
        // int.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, (int) ((float) bitmap.getHeight() / width * targetWidth), true);
        showImage.setImageBitmap(scaledBitmap);
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hce_accountlist_set;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(HCEAccountListSet.this);
            }
        });
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("亮屏支付设置");
        getTitleBar().refreshLayout();
    }

    @Override
    protected void initData() {
        initSwitch();
        initImage();
    }

}
