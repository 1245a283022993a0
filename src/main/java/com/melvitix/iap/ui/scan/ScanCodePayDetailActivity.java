/*
 * Shows a scan-pay detail screen with no title bar. The back icon closes it, the submit button
 * opens ScanCodePayResultActivity, and taps on the card-number view reach onCardNoClick, whose
 * body is empty.
 */
package com.melvitix.iap.ui.scan;

import android.content.Intent;
import android.view.View;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;

public class ScanCodePayDetailActivity extends IAPRootActivity implements View.OnClickListener {
    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_scancode_detail;
    }

    @Override
    protected void initTitleBar() {
        hideTitleBar();
    }

    @Override
    protected void initData() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_cardno).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithAnimation();
                break;
            case R.id.iv_cardno:
                onCardNoClick();
                break;
            case R.id.btn_submit:
                openResultPage();
                break;
            default:
                break;
        }
    }

    private void onCardNoClick() {
    }


    /**
     * Starts the result screen through ActivityUtils and leaves this screen on the back stack,
     * because it does not call finish here.
     */
    private void openResultPage() {
        ActivityUtils.startActivity(this, new Intent(this, ScanCodePayResultActivity.class));
    }
}
