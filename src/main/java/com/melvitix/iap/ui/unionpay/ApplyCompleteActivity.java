/*
 * Shows the screen after card activation: a two-page image pager with a two-dot indicator and a
 * button that opens the card list. On open it asks for the NFC permission through Dexter. When it
 * is granted and the device has an enabled NFC adapter, it asks the user to make ApduService the
 * default payment service, unless it already is or the device brand is the one excluded by name. A
 * permanently denied permission gets a warning dialog. A rationale dialog lets the user continue
 * or cancel the permission request.
 */
package com.melvitix.iap.ui.unionpay;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.unionpay.cpclient.ApduService;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.ResourceHelper;
import com.melvitix.iap.view.ToastUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 云闪付卡信息提交完成提示页面
 * 
 */
@SuppressLint("NewApi")
public class ApplyCompleteActivity extends IAPRootActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private ImageView pointImage1, pointImage2;
    private List<View> pageViews;
    private Button submitButton;
    /**
     * The pager gets one page per entry here, but the dot indicator handles exactly two.
     */
    private final int[] pageImageIds = { R.drawable.hce_pay, R.drawable.hce_open };

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_apply_complete;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setLeftButtonVisible();
        getTitleBar().setCenterTitleText("云闪付卡申请结果");
        getTitleBar().hideRightButton();
    }

    @Override
    protected void initData() {
        initViews();
        requestNfcPermission();
    }

    /**
     * 若本应用不是默认的NFC支付服务(魅族设备除外)，请求用户将其设为默认
     */
    private void requestDefaultNfcService(NfcAdapter mNfcAdapter) {
        // The "payment" category string matches CardEmulation.CATEGORY_PAYMENT used below. The
        // system change-default dialog is started only when both checks pass.
        if (!CardEmulation.getInstance(mNfcAdapter).isDefaultServiceForCategory(
                new ComponentName(getApplicationContext(), ApduService.class.getCanonicalName()),
                "payment") && !"Meizu".equals(Build.BRAND)) {

            ComponentName componentName = new ComponentName(this, ApduService.class);
            Intent intent = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
            intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
            intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, componentName);
            // The request code is 0.
            startActivityForResult(intent, 0);
        }
    }

    private void updatePointIndicator(int position) {
        // Position 0 highlights the first dot and every other position the second, so the method
        // fits only two pages.
        if (position == 0) {
            pointImage1.setImageResource(R.drawable.hce11);
            pointImage2.setImageResource(R.drawable.hce10);
        } else {
            pointImage1.setImageResource(R.drawable.hce10);
            pointImage2.setImageResource(R.drawable.hce11);
        }
    }

    private void requestNfcPermission() {
        Dexter.withActivity(this).withPermissions(new String[] { "android.permission.NFC" }).withListener(new MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                // The granted branch and the permanent-denial check below are evaluated
                // independently, and both run on the same report.
                if (report.areAllPermissionsGranted()) {
                    // 请求默认nfc支付
                    NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
                    NfcAdapter defaultAdapter = nfcManager.getDefaultAdapter();
                    // A missing adapter and a disabled adapter each get their own toast. Neither
                    // case goes on to the default-service request.
                    if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
                        if (defaultAdapter == null) {
                            ToastUtils.showLongToast(ApplyCompleteActivity.this, "该设备不支持NFC功能");
                        } else if (!defaultAdapter.isEnabled()) {
                            ToastUtils.showLongToast(ApplyCompleteActivity.this, "请在系统设置中先启用NFC功能");
                        }
                    } else {
                        try {
                            // Any exception from the default-service check or request is caught
                            // and dropped. The page stays open and the current default is left
                            // unchanged.
                            requestDefaultNfcService(defaultAdapter);
                        } catch (Exception e) {

                        }
                    }
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(ApplyCompleteActivity.this, "权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权");
                    ((com.flyco.dialog.c.a_2) dialog.b(1).a(new String[] { "确定" })).d(14.0F);
                    dialog.a(new com.flyco.dialog.listener.OnBtnClickL[] { new com.flyco.dialog.listener.OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.cancel();
                        }
                    } });
                    dialog.show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                // 用户权限被禁止后弹出提示 permissions:里面是响应的权限
                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(ApplyCompleteActivity.this, "NFC权限被禁止,我们需要这个权限,请允许它");
                ((com.flyco.dialog.c.a_2) dialog.b(2).a(new String[] { "取消", "确定" })).d(14.0F);
                dialog.a(new com.flyco.dialog.listener.OnBtnClickL[] { new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.cancelPermissionRequest();
                    }
                }, new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        token.continuePermissionRequest();
                    }
                } });
                dialog.show();
            }
        }).check();
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.hceactive_viewPager);
        pointImage1 = (ImageView) findViewById(R.id.hceactive_point1);
        pointImage2 = (ImageView) findViewById(R.id.hceactive_point2);
        pageViews = new ArrayList<View>();
        // -1 is MATCH_PARENT, so each page image fills the pager in both directions.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(-1, -1);
        for (int i = 0; i < pageImageIds.length; ++i) {
            // A page whose bitmap fails to decode is skipped. The list can then hold fewer than
            // two views, and the pager's count follows the list size.
            try {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                Bitmap bitmap = ResourceHelper.decodeBitmap(this, pageImageIds[i]);
                imageView.setImageBitmap(bitmap);
                pageViews.add(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The indicator is set by hand for the first page because onPageSelected is not called for
        // the initial page.
        updatePointIndicator(0);

        viewPager.setAdapter(new PageAdapter());
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        updatePointIndicator(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // Opens the card list and closes this page, the same destination ActivationActivity
            // uses after a card is revoked.
            startActivity(new Intent(this, MyUnionPayCardActivity.class));
            finishWithAnimation();
            break;
        case R.id.iv_left:
            // The back arrow closes only this page and is guarded against a fast double tap. The
            // submit button has no such guard.
            if (!CommonUtils.isFastDoubleClick()) {
                ActivityUtils.finishActivity(this);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages rather than failing.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so the pager matches
            // pages by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The same prebuilt views are added and removed again. They are never recreated, and
            // an exception from addView is swallowed.
            try {
                ((ViewPager) container).addView(pageViews.get(position), 0);
            } catch (Exception e) {
            }

            // The view is returned even if adding it failed, so the pager still gets a key for
            // that position.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    }

}
