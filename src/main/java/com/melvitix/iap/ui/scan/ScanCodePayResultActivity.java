/*
 * Shows the payment result screen without a title bar; tapping the finish view closes it with the
 * animated finish.
 */
package com.melvitix.iap.ui.scan;

import android.view.View;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;

/**
 * @Description 支付结果
 */
public class ScanCodePayResultActivity extends IAPRootActivity implements View.OnClickListener {
    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_scancode_result;
    }

    @Override
    protected void initTitleBar() {
        hideTitleBar();
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish:
                finishWithAnimation();
                break;
            // initData registers this listener only on tv_finish, and the tv_detail handler it
            // would call has an empty body.
            case R.id.tv_detail:
                onDetailClick();
                break;
            default:
                break;
        }
    }

    private void onDetailClick() {

    }
}
