/*
 * Collects pictures of both sides of an identity card and submits them to the server with the
 * recognised name and ID number. Tapping either picture asks for camera and storage permissions
 * through Dexter, then launches AuthCheckSIDCardActivity with a recognition type and a request
 * code. onActivityResult shows the returned image, takes the name and ID number from the type "1"
 * result, and passes each path to compressAndStore, which fills the shared files map. The submit
 * button checks that both map entries exist, Base64-encodes the two files and posts them; success
 * schedules a return to HomeActivity after three seconds, and failure clears the captured
 * pictures. The paths, recognised fields and files map are kept across instance-state save and
 * restore.
 */
package com.melvitix.iap.ui.auth;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import a.a.a.a_2;
import a.a.a.b;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.melvitix.iap.bean.SerializableMap;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.BitmapUtils;
import com.melvitix.iap.util.CircleTransform;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.HomeActivity;
import com.melvitix.iap.ui.IAPRootActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * initData sets this activity as the click listener for each clickable view, so onClick routes by
 * view id. The picture launched from ivIdcardFront returns under request code 0x9998, and the one
 * from ivIdcardBack returns under 0x9997.
 */
public class AuthAdvancedLevelActivity extends IAPRootActivity implements View.OnClickListener {

    /**
     * Tapping it starts the type "2" capture, and the returned picture is drawn back into this
     * view.
     */
    private ImageView ivIdcardFront;
    /**
     * Tapping it starts the type "1" capture, whose result also supplies the name and ID number.
     */
    private ImageView ivIdcardBack;
    private TextView tvIdcardFront;
    private TextView tvIdcardBack;
    /**
     * Set only after a successful upload; onDestroy cancels it so the delayed jump to HomeActivity
     * does not run after the activity is gone.
     */
    private Timer timer;
    private Button btnSubmit;

    /**
     * Sent as UserId only when AppConfig.loggedIn is false; a value restored from saved state
     * replaces the intent value.
     */
    private String userId;
    private String userType;


    /**
     * Filled from the "Name" and "ID" extras of the type "1" result and sent as Name and IdCode;
     * null until that result arrives.
     */
    private String userName;
    private String userIdCode;
    /**
     * Path of the type "1" picture; saved and restored so the view can be redrawn, and set to null
     * when an upload fails.
     */
    private String frontImgPath;
    /**
     * Path of the type "2" picture, handled the same way as frontImgPath.
     */
    private String backImgPath;
    private int requestCode = 0x9898;
    private boolean flag = false;
    /**
     * "IdFrontFile" holds the type "1" picture and "IdBackFile" the type "2" picture, each either
     * the compressed file or the original. checkIdCardImages and uploadIdCard read this map, not
     * the path fields. A failed upload clears it.
     */
    private Map<String, File> files = new HashMap<>();


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_advance;
    }

    /**
     * Returning false leaves the base class's enter animation in place.
     */
    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected void initTitleBar() {

        // The arrow here and onKeyDown send the same refresh broadcast before leaving, so the
        // receiving page is notified whichever way the user exits.
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //发广播给个人中心页面
                Intent intent = new Intent(getPackageName() + ":android.intent.action.refresh.mypage");
                LocalBroadcastManager.getInstance(AuthAdvancedLevelActivity.this).sendBroadcast(intent);
                ActivityUtils.finishActivity(AuthAdvancedLevelActivity.this);
            }
        });
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("上传身份证");
        getTitleBar().hideRightDrawable();

    }

    @Override
    protected void initData() {
        // These extras can be null; userId is sent as the UserId parameter when no user is logged in.
        userId = getIntent().getStringExtra("UserId");
        userType = getIntent().getStringExtra("UserType");
        ivIdcardBack = (ImageView) findViewById(R.id.iv_idcard_back);
        ivIdcardFront = (ImageView) findViewById(R.id.iv_idcard_front);
        tvIdcardBack = (TextView) findViewById(R.id.tv_idcard_back);
        tvIdcardFront = (TextView) findViewById(R.id.tv_idcard_front);
        btnSubmit = (Button) findViewById(R.id.btn_submit);


        // All three listeners point at this activity, so any new clickable view also needs a case
        // in onClick.
        btnSubmit.setOnClickListener(this);
        ivIdcardBack.setOnClickListener(this);
        ivIdcardFront.setOnClickListener(this);
    }

    //压缩图片并记录到待上传文件中,压缩失败时记录原图
    private void compressAndStore(final String key, final String path) {
        // The chained calls receive the source file and the value 3 before the callback; only the
        // callback's outcomes change this class's state.
        a_2.a(this).a(new File(path)).a(3).a(new b() {
            @Override
            public void a() {

                System.out.println("开始压缩图" + "\ufffd--");
                File file = new File(path);
                System.out.println("压缩图片" + "\ufffd--" + file.length() / 1024 + "KB" + new File(path).getPath());
            }

            @Override
            public void a(File file) {
                System.out.println("压缩图片成功" + ":--" + file.length() / 1024 + "KB" + file.getPath());
                files.put(key, new File(file.getPath()));
            }

            @Override
            public void a(Throwable e) {
                System.out.println("压缩图片失败" + ":--!");
                files.put(key, new File(path));
            }
        }).a();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //上传身份证正面时返回的结果
        if (resultCode == 0x9999 && requestCode == 0x9998) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                // The returned RecogType must match the "2" sent for this request code. A mismatch
                // or an empty IMGSavePath means nothing is shown or stored.
                if (!TextUtils.isEmpty(bundle.getString("RecogType", "")) && "2".equals(bundle.getString("RecogType"))) {

                    backImgPath = bundle.getString("IMGSavePath", "");
                    if (!TextUtils.isEmpty(backImgPath)) {
                        // Drawn into ivIdcardFront, the view whose tap launched request 0x9998,
                        // while the file is stored under "IdBackFile".
                        Picasso.with(this).load(new File(backImgPath)).transform(new CircleTransform(this)).into(ivIdcardFront);
                        compressAndStore("IdBackFile", backImgPath);
                    }

                }
            }
            //上传身份证反面时返回的结果
        } else if (resultCode == 0x9999 && requestCode == 0x9997) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                // Name and ID number are read only from the type "1" result; the type "2" branch
                // takes just the image path.
                if (!TextUtils.isEmpty(bundle.getString("RecogType", "")) && "1".equals(bundle.getString("RecogType"))) {
                    userName = bundle.getString("Name", "");
                    userIdCode = bundle.getString("ID", "");
                    frontImgPath = bundle.getString("IMGSavePath", "");

                    if (!TextUtils.isEmpty(frontImgPath)) {
                        frontImgPath = bundle.getString("IMGSavePath", "");
                        // Drawn into ivIdcardBack, the view that launched 0x9997, while the file
                        // is stored under "IdFrontFile".
                        Picasso.with(this).load(new File(frontImgPath)).transform(new CircleTransform(this)).into(ivIdcardBack);
                        compressAndStore("IdFrontFile", frontImgPath);

                    }
                }
            }
        }


        // Runs after the local handling, so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //上传身份证
    private void uploadIdCard() {
        // Expects both files entries to be non-null. onClick runs checkIdCardImages first; calling
        // this without both entries throws a NullPointerException at getPath.
        Map<String, String> params = new HashMap<>();

        // The logged-in user's id takes precedence over the intent extra.
        params.put("UserId", AppConfig.loggedIn ? UserManager.getInstance().getUser().getUserId() : userId);
        // UserType is always sent as "2", whatever the userType field holds.
        params.put("UserType", "2");
        params.put("Name", userName);
        params.put("IdType", "10");
        params.put("IdCode", userIdCode);
        //正反面颠倒了---
        String base64BackImg  =  BitmapUtils.encodeImageToBase64(files.get("IdFrontFile").getPath(), "jpg");
        String base64FrontImg =  BitmapUtils.encodeImageToBase64(files.get("IdBackFile").getPath(), "jpg");


        // If either encoding comes back empty, no request is made and only a debug log is written,
        // so the user sees no message.
        if (!TextUtils.isEmpty(base64BackImg) && !TextUtils.isEmpty(base64FrontImg)) {
            params.put("IdFrontFile", base64FrontImg);
            params.put("IdBackFile", base64BackImg);
            // Shown before posting and also handed to postRequest as its last argument.
            maskDialog.show();

            // The first callback handles success and the second handles failure; "1031" and 0 are
            // passed through as given.
            ApiRequest.postRequest(AuthAdvancedLevelActivity.this, "1031", 0, params, new JsonCallback() {
                @Override
                public void execute(JSONObject responseJson) {

                    // Updates the cached user in place, so later reads through UserManager see
                    // type "2" without reloading.
                    UserManager.getInstance().getUser().setUserType("2");
                    DialogUtils.showMessage(AuthAdvancedLevelActivity.this, "认证成功");
                    Intent broadcastIntent = new Intent(getPackageName() + ":android.intent.action.toggle.home");
                    LocalBroadcastManager.getInstance(AuthAdvancedLevelActivity.this).sendBroadcast(broadcastIntent);
                    //定时3秒后 跳转到首页
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(AuthAdvancedLevelActivity.this, HomeActivity.class);
                            // Finishes this activity before starting HomeActivity from it.
                            ActivityUtils.finishActivity(AuthAdvancedLevelActivity.this);
                            ActivityUtils.startActivity(AuthAdvancedLevelActivity.this, intent);
                        }
                    }, 3 * 1000);

                }
            }, new JsonCallback() {
                @Override
                public void execute(JSONObject responseJson) {


                    // Resets both views to the camera drawable and forgets every captured picture,
                    // so both sides must be captured again before checkIdCardImages passes.
                    Picasso.with(AuthAdvancedLevelActivity.this).load(R.drawable.ic_carmer).
                            transform(new CircleTransform(AuthAdvancedLevelActivity.this)).into(ivIdcardFront);
                    Picasso.with(AuthAdvancedLevelActivity.this).load(R.drawable.ic_carmer).
                            transform(new CircleTransform(AuthAdvancedLevelActivity.this)).into(ivIdcardBack);
                    files.clear();
                    frontImgPath = null;
                    backImgPath = null;

                    // Shows the server message stored under ApiRequest.respMsgKey; optString
                    // yields an empty string if that key is absent.
                    DialogUtils.showMessage(AuthAdvancedLevelActivity.this, responseJson.optString(ApiRequest.respMsgKey));
                }
            }, maskDialog);


        } else {
            Logger.d("待上传图片转Base64失败,不能上传", new Object[0]);
        }
    }


    /**
     * Checks the type "1" entry first, so with neither picture present only that side's prompt
     * appears. Returns true only when both entries exist.
     */
    private boolean checkIdCardImages() {
        boolean check = false;
        if (files.get("IdFrontFile") == null) {
            DialogUtils.showMessage(this, "请上传身份证正面");
        } else if (files.get("IdBackFile") == null) {
            DialogUtils.showMessage(AuthAdvancedLevelActivity.this, "请上传身份证反面");


        } else {
            check = true;
        }
        return check;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_idcard_front:
                // Requests camera and both storage permissions together; onPermissionsChecked
                // receives the combined report, possibly after the rationale dialog below.
                Dexter.withActivity(this)
                        .withPermissions(Manifest.permission.CAMERA
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Below Android 6.0 permissions are granted at install time, so a
                            // granted report alone does not prove camera access. The camera is
                            // probed directly, and a one-button alert with an empty handler
                            // appears if it is unavailable.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                if (!CommonUtils.isCameraAvailable()) {
                                    new AlertView("提示", "相机权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权",
                                            null, new String[]{"确定"}, null, AuthAdvancedLevelActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {

                                        }
                                    }).show();
                                } else {
                                    Intent intent = new Intent(AuthAdvancedLevelActivity.this, AuthCheckSIDCardActivity.class);
                                    // RecogType "2" and request code 0x9998 must stay paired with
                                    // the matching check in onActivityResult.
                                    intent.putExtra("RecogType", "2");
                                    startActivityForResult(intent, 0x9998);
                                    overridePendingTransition(R.anim.activity_animation_in_from_right, R.anim.activity_animation_out_to_left);
                                }
                            } else {
                                Intent intent = new Intent(AuthAdvancedLevelActivity.this, AuthCheckSIDCardActivity.class);
                                intent.putExtra("RecogType", "2");
                                startActivityForResult(intent, 0x9998);
                                overridePendingTransition(R.anim.activity_animation_in_from_right, R.anim.activity_animation_out_to_left);
                            }
                        }
                        // Evaluated independently of the granted branch above. The dialog's single
                        // button only cancels the dialog.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            final com.flyco.dialog.c.a_2 warningDialog = DialogUtils.createWarningDialog(AuthAdvancedLevelActivity.this, "权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权");
                            warningDialog.b(1).a(new String[]{"确定"})
                                    .d(14.0f);
                            warningDialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
                                                @Override
                                                public void onBtnClick() {


                                                    warningDialog.cancel();
                                                }
                                            }

                            );
                            warningDialog.show();

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                        final com.flyco.dialog.c.a_2 warningDialog = DialogUtils.createWarningDialog(AuthAdvancedLevelActivity.this, "相机,存储权限被禁止,我们需要这个权限,请允许它");
                        warningDialog.b(2).a("取消", "确定")
                                .d(14.0f);
                        warningDialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
                                            @Override
                                            public void onBtnClick() {


                                                warningDialog.cancel();
                                                token.cancelPermissionRequest();
                                            }
                                        },
                                new com.flyco.dialog.listener.OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {

                                        warningDialog.cancel();
                                        token.continuePermissionRequest();
                                    }
                                }
                        );
                        warningDialog.show();

                    }

                }).check();
                break;
            case R.id.iv_idcard_back:
                Dexter.withActivity(this)
                        .withPermissions(Manifest.permission.CAMERA
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Same flow as the front case, but it launches RecogType "1" with
                            // request code 0x9997.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                if (!CommonUtils.isCameraAvailable()) {
                                    new AlertView("提示", "相机权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权",
                                            null, new String[]{"确定"}, null, AuthAdvancedLevelActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {

                                        }
                                    }).show();
                                } else {
                                    Intent intent = new Intent(AuthAdvancedLevelActivity.this, AuthCheckSIDCardActivity.class);

                                    intent.putExtra("RecogType", "1");
                                    startActivityForResult(intent, 0x9997);
                                    overridePendingTransition(R.anim.activity_animation_in_from_right, R.anim.activity_animation_out_to_left);
                                }
                            } else {
                                Intent intent = new Intent(AuthAdvancedLevelActivity.this, AuthCheckSIDCardActivity.class);
                                intent.putExtra("RecogType", "1");
                                startActivityForResult(intent, 0x9997);
                                overridePendingTransition(R.anim.activity_animation_in_from_right, R.anim.activity_animation_out_to_left);
                            }
                        }
                        // Shows the same one-button warning as the front case, which only cancels
                        // the dialog.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            final com.flyco.dialog.c.a_2 warningDialog = DialogUtils.createWarningDialog(AuthAdvancedLevelActivity.this, "权限被禁止,该功能无法使用\n如要使用,请前往设置进行授权");
                            warningDialog.b(1).a(new String[]{"确定"})
                                    .d(14.0f);
                            warningDialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
                                                @Override
                                                public void onBtnClick() {
                                                    warningDialog.cancel();
                                                }
                                            }

                            );
                            warningDialog.show();

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Shows the same two-button rationale as the front case, with the same
                        // cancel-then-continue listener order.
                        final com.flyco.dialog.c.a_2 warningDialog = DialogUtils.createWarningDialog(AuthAdvancedLevelActivity.this, "相机，存储权限被禁止,我们需要这个权限,请允许它");
                        warningDialog.b(2).a("取消", "确定")
                                .d(14.0f);
                        warningDialog.a(new com.flyco.dialog.listener.OnBtnClickL() {
                                            @Override
                                            public void onBtnClick() {


                                                warningDialog.cancel();
                                                token.cancelPermissionRequest();
                                            }
                                        },
                                new com.flyco.dialog.listener.OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {

                                        warningDialog.cancel();
                                        token.continuePermissionRequest();
                                    }
                                }
                        );
                        warningDialog.show();


                    }

                }).check();
                break;
            case R.id.btn_submit:
                // Skipped when CommonUtils.isFastDoubleClick reports a repeat tap; otherwise the
                // picture check must pass before any upload starts.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (checkIdCardImages()) {
                        uploadIdCard();
                    }

                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling drops the pending jump to HomeActivity, so the task cannot start an activity
        // from this destroyed one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //发广播给个人中心页面
        Intent intent = new Intent(getPackageName() + ":android.intent.action.refresh.mypage");
        LocalBroadcastManager.getInstance(AuthAdvancedLevelActivity.this).sendBroadcast(intent);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored values replace those read from the intent in initData.
        userId = savedInstanceState.getString("UserId");
        userType = savedInstanceState.getString("UserType");
        userName = savedInstanceState.getString("UserName");
        userIdCode = savedInstanceState.getString("UserIDCode");
        frontImgPath = savedInstanceState.getString("FrontIMGPath");
        //pic 显示正反面颠倒了
        if (!TextUtils.isEmpty(frontImgPath)) {
            Picasso.with(this).load(new File(frontImgPath)).transform(new CircleTransform(this)).into(ivIdcardBack);

        }
        backImgPath = savedInstanceState.getString("BackIMGPath");
        if (!TextUtils.isEmpty(backImgPath)) {
            Picasso.with(this).load(new File(backImgPath)).transform(new CircleTransform(this)).into(ivIdcardFront);

        }
        // Replaces the files map wholesale when present. Without it the map keeps whatever it
        // held, so the submit check can fail even though the pictures are redrawn.
        SerializableMap myMap = (SerializableMap) savedInstanceState
                .getSerializable("Files");
        if (myMap != null) {
            files = myMap.getMap();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys onRestoreInstanceState reads. The files map goes in wrapped in a
        // SerializableMap under "Files".
        outState.putString("UserId", userId);
        outState.putString("UserType", userType);
        outState.putString("UserName", userName);
        outState.putString("UserIDCode", userIdCode);
        outState.putString("FrontIMGPath", frontImgPath);
        outState.putString("BackIMGPath", backImgPath);
        SerializableMap myMap = new SerializableMap();
        myMap.setMap(files);
        outState.putSerializable("Files", myMap);

    }
}
