/*
 * Help page with four sections (common problems, user guide, costs and supported types), each made
 * of a title TextView above a LinearLayout. initData binds the eight views and registers this
 * activity as click listener on the four titles only. Clicking a title switches its layout between
 * GONE and VISIBLE. The title uses the theme colour while its section is open and black while it
 * is closed.
 */
package com.melvitix.iap.ui.unionpay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;

public class HelpInfoActivity extends IAPRootActivity implements View.OnClickListener {
    private TextView commonProblemText;
    private TextView userGuideText;
    private TextView costGuideText;
    private TextView supportTypeText;

    private LinearLayout commonProblemLayout;
    private LinearLayout userGuideLayout;
    private LinearLayout costGuideLayout;
    private LinearLayout supportTypeLayout;

    /**
     * Only GONE counts as closed, so a layout that is INVISIBLE is treated as open and gets
     * hidden. Example: the first click on a section whose layout is GONE shows it and colours its
     * title; a second click hides it and sets 0xFF000000, which is opaque black.
     */
    private void toggleSection(TextView titleView, LinearLayout layout) {
        if (View.GONE == layout.getVisibility()) {
            titleView.setTextColor(getResources().getColor(R.color.common_theme_color));
            layout.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextColor(0xFF000000);
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_help_info;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(HelpInfoActivity.this);
            }
        });
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("帮助信息");
        getTitleBar().refreshLayout();
    }

    @Override
    protected void initData() {
        // Each title id has a matching layout id; the pairs are passed together to toggleSection
        // in onClick.
        commonProblemText = (TextView) findViewById(R.id.common_problem_tv);
        userGuideText = (TextView) findViewById(R.id.user_guide_tv);
        costGuideText = (TextView) findViewById(R.id.cost_guide_tv);
        supportTypeText = (TextView) findViewById(R.id.support_type_tv);

        commonProblemLayout = (LinearLayout) findViewById(R.id.common_problem_ll);
        userGuideLayout = (LinearLayout) findViewById(R.id.user_guide_ll);
        costGuideLayout = (LinearLayout) findViewById(R.id.cost_guide_ll);
        supportTypeLayout = (LinearLayout) findViewById(R.id.support_type_ll);

        // Only the titles get this listener, so taps inside an open section do not close it.
        commonProblemText.setOnClickListener(this);
        userGuideText.setOnClickListener(this);
        costGuideText.setOnClickListener(this);
        supportTypeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each title maps to its own layout; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.common_problem_tv:
                toggleSection(commonProblemText, commonProblemLayout);
                break;
            case R.id.user_guide_tv:
                toggleSection(userGuideText, userGuideLayout);
                break;
            case R.id.cost_guide_tv:
                toggleSection(costGuideText, costGuideLayout);
                break;
            case R.id.support_type_tv:
                toggleSection(supportTypeText, supportTypeLayout);
                break;
        }
    }
}
