/*
 * Shows a fixed-size, non-cancelable dialog with an indeterminate progress bar and the
 * constructor's message as its title; the window is sized in onCreate from the screen's display
 * metrics.
 */
package com.melvitix.iap.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zyt.mobile.R;

public class LoadingDialog extends Dialog {

    private String message;
    private TextView tipsView;
    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * The message is only stored here and reaches the title view once onCreate has inflated the
     * layout.
     */
    public LoadingDialog(Context context, String message) {
        super(context, R.style.HorizontalProgressDialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_progress);
        Window window = getWindow();
        int windowHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int windowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams layoutParameters = window.getAttributes();
        // The window takes 20% of the screen height and 60% of its width, so a 1920x1080 screen
        // gives 384 by 648 pixels; the casts truncate.
        layoutParameters.height = (int) (windowHeight * .2);
        layoutParameters.width = (int) (windowWidth * .6);
        window.setAttributes(layoutParameters);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById((R.id.progress));
        progressBar.setIndeterminate(true);
        titleView.setText(message);
        // Back presses and outside touches cannot dismiss it, so the owner must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


}
