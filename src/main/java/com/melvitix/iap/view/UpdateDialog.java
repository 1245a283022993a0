/*
 * Shows a non-cancelable update prompt with a title, a scrollable version message, and either
 * action buttons or a numeric progress bar. Callers configure it through chained setters that only
 * store fields. refreshViews copies those fields into the views once, from onCreate, so
 * configuration must happen before the dialog is first shown. In progress mode the message and
 * buttons are hidden and setProgress drives the bar, whose maximum is 100. onAttachedToWindow
 * sizes the window to most of the screen width.
 */
package com.melvitix.iap.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

public class UpdateDialog extends Dialog {

    private TextView titleView;
    private Button nowButton;
    private Button laterButton;
    private LinearLayout buttonGroupLayout;
    private LinearLayout versionMessageLayout;
    private TextView versionMessageView;
    private NumberProgressBar progressBar;
    private View line;
    private View buttonGroupLine;
    /**
     * These default texts are used unless the setters replace them; an empty title hides the title
     * view.
     */
    private String titleText = "版本更新";
    private String nowText = "立即更新";
    private String laterText = "稍后更新";
    private View.OnClickListener nowListener;
    private View.OnClickListener laterListener;
    private NumberProgressBar.OnProgressBarListener progressListener;
    private String versionMessage;
    /**
     * Only refreshViews reads these flags: buttonsVisible chooses between both buttons and the now
     * button alone, and progressMode swaps the prompt for the progress bar.
     */
    private boolean buttonsVisible = true;
    private boolean progressMode = false;

    public UpdateDialog(Context context) {
        super(context, R.style.HorizontalProgressDialog);
    }

    /**
     * Looks up every view and applies the stored fields; it has to run after setContentView,
     * because the lookups search the inflated layout.
     */
    private void refreshViews() {
        versionMessageLayout = (LinearLayout) findViewById(R.id.ll_version_message);
        buttonGroupLayout = (LinearLayout) findViewById(R.id.ll_btn_group);
        titleView = (TextView) findViewById(R.id.tv_title);
        versionMessageView = (TextView) findViewById(R.id.tv_version_message);
        // The message is capped at half the screen height and scrolls inside the text view; a
        // 1920-pixel-high screen caps it at 960 pixels.
        versionMessageView.setMaxHeight((int) (getContext().getResources().getDisplayMetrics().heightPixels * .5));
        versionMessageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        versionMessageView.setVerticalScrollBarEnabled(false);

        progressBar = (NumberProgressBar) findViewById(R.id.progress);
        // With a maximum of 100, values passed to setProgress read as a percentage.
        progressBar.setMax(100);

        line = findViewById(R.id.view_line);
        buttonGroupLine = findViewById(R.id.view_btn_group_line);

        laterButton = (Button) findViewById(R.id.btn_later);
        nowButton = (Button) findViewById(R.id.btn_now);

        //设置标题
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        //设置版本信息
        if (!TextUtils.isEmpty(versionMessage)) {
            versionMessageView.setText(versionMessage);
            versionMessageLayout.setVisibility(View.VISIBLE);
            versionMessageView.setVisibility(View.VISIBLE);
        } else {
            versionMessageView.setVisibility(View.GONE);
        }

        // Progress mode leaves only the title and the progress bar visible, and the progress
        // listener, if set, is attached to the bar.
        if (progressMode) {
            //隐藏版本信息和按钮组，显示进度条View
            buttonGroupLayout.setVisibility(View.GONE);
            buttonGroupLine.setVisibility(View.GONE);
            line.setVisibility(View.GONE);

            versionMessageLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);


            if (null != progressListener) {
                progressBar.setOnProgressBarListener(progressListener);
            }
        } else {
            //隐藏进度条View，显示按钮和版本信息
            versionMessageLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);

            // Each click listener is attached only when it is non-null.
            if (buttonsVisible) {
                //设置稍后更新按钮
                if (!TextUtils.isEmpty(laterText)) {
                    laterButton.setText(laterText);

                }
                laterButton.setVisibility(View.VISIBLE);
                if (null != laterListener) {
                    laterButton.setOnClickListener(laterListener);
                }

                buttonGroupLayout.setVisibility(View.VISIBLE);
                buttonGroupLine.setVisibility(View.VISIBLE);
                //设置立即更新按钮
                if (!TextUtils.isEmpty(nowText)) {
                    nowButton.setText(nowText);

                }
                nowButton.setVisibility(View.VISIBLE);
                if (null != nowListener) {
                    nowButton.setOnClickListener(nowListener);
                }
            } else {
                // Without the later button, only the now button remains, still with its text and
                // listener.
                laterButton.setVisibility(View.GONE);
                buttonGroupLayout.setVisibility(View.GONE);
                buttonGroupLine.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(nowText)) {
                    nowButton.setText(nowText);

                }
                nowButton.setVisibility(View.VISIBLE);
                if (null != nowListener) {
                    nowButton.setOnClickListener(nowListener);
                }
            }
            buttonGroupLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each setter stores its value and returns this for chaining; none of them touches the views.
     */
    public UpdateDialog setLaterListener(View.OnClickListener laterListener) {
        this.laterListener = laterListener;
        return this;
    }

    public UpdateDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }


    public UpdateDialog setProgressMode(boolean progressMode) {
        this.progressMode = progressMode;
        return this;
    }

    /**
     * Call this only after onCreate has run, since progressBar is assigned in refreshViews.
     */
    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);

    }


    public UpdateDialog setNowListener(View.OnClickListener nowListener) {
        this.nowListener = nowListener;
        return this;
    }

    public UpdateDialog setVersionMessage(String versionMessage) {
        this.versionMessage = versionMessage;
        return this;
    }

    public UpdateDialog setButtonsVisible(boolean buttonsVisible) {
        this.buttonsVisible = buttonsVisible;
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        // The window width becomes 85% of the screen width, so 1080 pixels gives 918, and the
        // height wraps the content; the attributes are set before the superclass call.
        Window window = getWindow();
        int windowWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams layoutParameters = window.getAttributes();
        layoutParameters.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParameters.width = (int) (windowWidth * .85);
        window.setAttributes(layoutParameters);
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before refreshViews looks up its views; the dialog then ignores
        // back presses and outside touches.
        setContentView(R.layout.dialog_update);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        refreshViews();

    }


}
