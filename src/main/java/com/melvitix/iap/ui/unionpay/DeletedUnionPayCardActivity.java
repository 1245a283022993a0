/*
 * Shows the activity_deleted_union_pay_card layout with no data or title bar setup; a click on the
 * iv_left view finishes the activity with an animation.
 */
package com.melvitix.iap.ui.unionpay;

import android.view.View;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;

public class DeletedUnionPayCardActivity extends IAPRootActivity implements  View.OnClickListener {

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_deleted_union_pay_card;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithAnimation();
                break;
        }
    }
}
