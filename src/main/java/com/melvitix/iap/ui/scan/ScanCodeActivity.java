/*
 * Reads a code either live from the camera or from a gallery image, then posts it to the server
 * and opens one of two follow-up screens depending on whether the reply carries an amount. The
 * camera path is started by onResume through applyStatusBarColor(0); each decoded result goes
 * through handleResult to onCodeScanned. The gallery path goes from the title bar's right text
 * through openImagePicker and a storage permission check to onActivityResult, which resolves a
 * file path, decodes it off the main thread and also ends in onCodeScanned. The activity is
 * registered on EventBus from initData until onDestroy, and any SingletonAccessor event closes it.
 */
package com.melvitix.iap.ui.scan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.zyt.mobile.R;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.framework.plugins.CPJump;
import com.melvitix.iap.bean.ScanCodeBill;
import com.melvitix.iap.singleton.SingletonAccessor;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.UserManager;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ScanCodeActivity extends IAPRootActivity implements View.OnClickListener, ZXingScannerView.ResultHandler {

    /**
     * Created in initData; onPause stops its camera and onResume starts it again, so camera use
     * follows the foreground state.
     */
    private ZXingScannerView scannerView;

    /**
     * When set, onDestroy drops its pending callbacks and messages so none run after the activity
     * is gone.
     */
    private Handler handler;

    /**
     * Passed to startActivityForResult in openImagePicker and matched in onActivityResult; both
     * sides must use this same value.
     */
    private int pickImageRequestCode = 10001;

    private TextView directionView;
    private ImageView flashlightView;

    /**
     * Held in a field so the decoding AsyncTask can read it; reset to null on each pick, so a
     * failed lookup decodes null rather than the previous image.
     */
    private String imagePath;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_scancode;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().initDefaultStyle();
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().setCenterTitleText("扫一扫");
        getTitleBar().setRightTitleText("相册");
        getTitleBar().setRightTitleTextColor(R.color.black);
        getTitleBar().setRightTitleOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Must come before any event is posted so onPayCodeFinishEvent receives it; onDestroy
        // unregisters to match.
        EventBus.getDefault().register(this);

        scannerView = (ZXingScannerView) this.findViewById(R.id.mScannerView);

        scannerView.setBorderColor(getResources().getColor(R.color.common_theme_color));
        scannerView.setLaserColor(getResources().getColor(R.color.common_theme_color));
        directionView = (TextView) findViewById(R.id.directionofsacncode);
        directionView.setOnClickListener(this);
        flashlightView = (ImageView) findViewById(R.id.flashlight_iv);
        flashlightView.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground, including while the
        // gallery picker is open.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 0 sets this activity as the result handler again and restarts the camera every time
        // the screen returns, for example back from the picker.
        applyStatusBarColor(0);
    }

    /**
     * 0：设置结果回调并启动扫描；1：恢复扫描预览
     */
    private void applyStatusBarColor(int businessType) {
        // Guards against calls made before initData has found the view.
        if (scannerView != null) {
            switch (businessType) {
                case 0:
                    scannerView.setResultHandler(this);
                    scannerView.startCamera();
                    break;
                case 1:
                    // Mode 1 is used after a failed server query, so scanning continues without
                    // restarting the camera.
                    scannerView.resumeCameraPreview(this);
                    break;
                default:
                    break;
            }
            scannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts off and flips on each flashlight tap; the icon and the torch are always changed
     * together so they stay in step.
     */
    private boolean flashOn = false;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.directionofsacncode:
                // Ignores a second tap within the double-click window so the info page is not
                // opened twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    CPJump.askWebAppInfo(this, "DirectionOfScanCode");
                }
                break;

            case R.id.flashlight_iv:
                if (!flashOn) {
                    flashlightView.setImageResource(R.drawable.flashlight_on);
                    scannerView.setFlash(true);
                    flashOn = true;
                } else {
                    flashlightView.setImageResource(R.drawable.flashlight_off);
                    scannerView.setFlash(false);
                    flashOn = false;
                }
                break;

            case R.id.tv_right_title:
                if (!CommonUtils.isFastDoubleClick()) {
                    openImagePicker();
                }
                break;

            case R.id.iv_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because finishWithAnimation touches the UI; the event content is not
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayCodeFinishEvent(SingletonAccessor docTemplate) {
        finishWithAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request is handled, and only when an Intent came back; without data
        // nothing is decoded.
        if (requestCode == pickImageRequestCode && data != null) {
            Uri uri = data.getData();

            try {
                ContentResolver cr = this.getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);
                imagePath = null;

                if (cursor != null) {
                    // Takes the first column of the first row and keeps the part after the last
                    // colon, e.g. "image:42" becomes "42"; with no colon lastIndexOf gives -1, so
                    // the whole string is kept, and an empty cursor yields "".
                    String imgId = cursor.moveToFirst() ? cursor.getString(0) : "";
                    imgId = imgId.substring(imgId.lastIndexOf(":") + 1);
                    cursor.close();

                    // Looks the id up in the external images table to read its DATA column, which
                    // holds the file path the decoder needs.
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ",
                            new String[]{imgId}, null);

                    if (cursor != null) {
                        imagePath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
                        cursor.close();
                    }
                }

                // Decoding runs in the background; onPostExecute brings the text back to the main
                // thread before any dialog or request.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // imagePath can be null when either lookup finds nothing, which ends in
                        // the empty-result branch.
                        return QRCodeDecoder.syncDecodeQRCode(imagePath);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        showResult(result);
                    }

                    /**
                     * result为 Task 异步执行的结果
                     *
                     * @param result
                     */
                    protected void showResult(String result) {
                        // Null or empty text shows the unrecognised-image message; any other text
                        // takes the same route as a camera scan.
                        if (TextUtils.isEmpty(result)) {
                            DialogUtils.showMessage(getRootActivity(), "图片无法识别");
                        } else {
                            onCodeScanned(result);
                        }
                    }
                }.execute();
            } catch (Exception ex) {
                // Query or decode-setup failures are only printed; the user sees no message in
                // this case.
                ex.printStackTrace();
            }
        }
    }

    /**
     * 当查询到订单信息时，判断返回信息是否有交易金额字段，有则跳转确认收款页面，无则跳转设置金额收款页面
     */
    private void queryScanCodeBill(String qrCode) {
        // CardNo is always sent empty and DeviceType as "1"; only the user id and the scanned code
        // vary.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getInstance().getUser().getUserId());
        params.put("QRCode", qrCode);
        params.put("CardNo", "");
        params.put("DeviceType", "1");
        // The mask is shown before the request and handed to postRequest as its last argument.
        maskDialog.show();
        ApiRequest.postRequest(getRootActivity(), "1200", getRootActivity(), params, new JsonCallback() {
            @Override
            public void execute(JSONObject object) {
                // The whole reply is mapped onto ScanCodeBill, so any field it lacks stays at its
                // default.
                ScanCodeBill bill = new Gson().fromJson(object.toString(), ScanCodeBill.class);

                Intent intent = new Intent();
                // An empty or missing amount opens ScanCodeNotSetMoneyActivity; any non-empty
                // amount opens ScanCodeSetMoneyActivity.
                if (TextUtils.isEmpty(bill.getAmount())) {
                    intent.setClass(getRootActivity(), ScanCodeNotSetMoneyActivity.class);
                } else {
                    intent.setClass(getRootActivity(), ScanCodeSetMoneyActivity.class);
                }
                // The bill is serialised back to JSON and passed under the "bill" extra for the
                // next screen to parse.
                intent.putExtra("bill", new Gson().toJson(bill));
                ActivityUtils.startActivity(getRootActivity(), intent);
            }
        }, new JsonCallback() {
            @Override
            public void execute(JSONObject object) {
                // The server's RespMsg becomes the alert body; its single button resumes scanning.
                String RespMsg = JsonUtils.getString(object, "RespMsg");

                AlertView mAlertViewExt = new AlertView("提示", RespMsg
                        , null, new String[]{"重试"}, null, getRootActivity(),
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Resuming the preview lets the scanner deliver a new result to
                        // handleResult; without it no further scans arrive.
                        applyStatusBarColor(1);
                    }
                });

                mAlertViewExt.show();
            }
        }, maskDialog);
    }

    /**
     * 点击相册图片
     */
    private void openImagePicker() {
        // Dexter reports one of three outcomes: denied shows a notice, granted opens the picker,
        // and rationale asks the user first.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                //点击拒绝
                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(ScanCodeActivity.this, "读取相册权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权");
                ((com.flyco.dialog.c.a_2) dialog.b(1).a(new String[]{"确定"})).d(14f);
                // The single button only closes the notice; the picker is not opened after a
                // denial.
                dialog.a(new com.flyco.dialog.listener.OnBtnClickL[]{new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                    }
                }});
                dialog.show();
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                //全部通过
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // Limits the picker to openable images; its reply returns to onActivityResult
                // under pickImageRequestCode.
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, pickImageRequestCode);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken permissionToken) {
                final com.flyco.dialog.c.a_2 dialog = DialogUtils.createWarningDialog(ScanCodeActivity.this, "读取相册权限被禁止,我们需要这个权限,请允许它");
                ((com.flyco.dialog.c.a_2) dialog.b(2).a(new String[]{"取消", "确定"})).d(14f);

                // The first button cancels the pending request and the second continues it, so the
                // token is answered whichever is chosen.
                dialog.a(new com.flyco.dialog.listener.OnBtnClickL[]{new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        permissionToken.cancelPermissionRequest();
                    }
                }, new com.flyco.dialog.listener.OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.cancel();
                        permissionToken.continuePermissionRequest();
                    }
                }});
                dialog.show();
            }
        }).check();
    }

    @Override
    public void handleResult(Result result) {
        // Logs the decoded text and its barcode format for debugging.
        Log.v("ScanCodeActivity", result.getText()); // Prints scan results
        Log.v("ScanCodeActivity", result.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        // An empty decode shows the scan-failure message and sends nothing to the server.
        if (TextUtils.isEmpty(result.getText())) {
            showScanFailure();
            return;
        }
        onCodeScanned(result.getText());
    }

    private void showScanFailure() {
        DialogUtils.showMessage(getRootActivity(), "扫码失败");
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Buzzes for 200 ms as feedback that a code was read.
        vibrator.vibrate(200);
    }

    /**
     * 处理扫码结果，发送查询订单请求
     */
    public void onCodeScanned(final String result) {
        // 显示震动效果
        vibrate2();

        // Camera and gallery results both reach the server query from here.
        queryScanCodeBill(result);
    }
}
