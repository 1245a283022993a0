/*
 * Sets up a gesture (lock pattern) password. The user draws a pattern of at least four points and
 * then draws it again. If the two match, the cells are joined into a key string and hashed
 * together with the user id and device id. The hash is then encrypted, encoded and posted as
 * request 1022. On success a preference marks gestures as on for this user, and the screen closes
 * 2000 ms later. A mismatch restarts the activity from scratch instead of resetting its fields.
 * When isModifyMode is true, the first drawing is taken as the old pattern before the normal
 * two-step flow.
 */
package com.melvitix.iap.ui.pwdmanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.framework.util.CipherUtils;
import com.melvitix.framework.util.ByteEncoder;
import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DesCipher;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.LockPatternView;
import com.melvitix.iap.view.TitleBarView;
import com.melvitix.iap.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GestureSettingPreActivity extends IAPRootActivity {

    private TextView tipsText;
    private LockPatternView patternView;
    private boolean isModifyMode = false; //是否为修改模式
    /**
     * The first accepted drawing. It is null until a pattern of four or more points is drawn, and
     * every later drawing is compared with it.
     */
    private ArrayList<LockPatternView.Cell> firstPattern = null;
    private ArrayList<LockPatternView.Cell> confirmPattern = null; //原来的解锁图案

    /**
     * 绘制状态及对应的提示文字和颜色
     */
    private enum Status {
        DEFAULT("绘制解锁图案,请至少连接四个点", Color.parseColor("#A5A5A5")),
        CORRECT("再次绘制解锁图案", Color.parseColor("#A5A5A5")),
        LESSERROR("至少连接4个点，请重新输入", Color.parseColor("#A5A5A5")),
        CONFIRMERROR("与上一次绘制不一致，请重新绘制", Color.parseColor("#A5A5A5")),
        CONFIRMCORRECT("设置成功", Color.parseColor("#A5A5A5")),
        MODIFY("绘制原解锁图案", Color.parseColor("#A5A5A5"));
        private String text;
        private int color;

        Status(String s, int color) {
            text = s;
            this.color = color;

        }
    }

    /**
     * 创建手势密码监听器
     */
    private LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
        @Override
        public void onPatternCleared() {
            // Clearing also resets the display mode, so an error colouring does not carry over to
            // the next drawing.
            patternView.clearPattern();
            patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        /**
         * 修改模式下记录原解锁图案，否则处理首次绘制与再次绘制的比对
         *
         * @param pattern 连接的点
         *
         */
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // This is checked first, so in modify mode the opening drawing is stored as the old
            // pattern. It gets no length check and is never counted as firstPattern.
            if (isModifyMode && confirmPattern == null) {
                //              更新原手势图案
                confirmPattern = new ArrayList<>(pattern);
                updateStatus(Status.DEFAULT, null);
            } else if (firstPattern == null && pattern.size() >= 4) {

                //                提示再次绘制
                tipsText.setText(Status.CORRECT.text);
                // Copied, so later changes to the list passed in cannot alter the stored first
                // pattern.
                firstPattern = new ArrayList<>(pattern);
                updateStatus(Status.CORRECT, pattern);
            } else if (firstPattern == null && pattern.size() < 4) {

                //                提示至少连接四个点
                ToastUtils.showShortToast(GestureSettingPreActivity.this,R.string.gesture_length);
                // For example, three points give a toast and LESSERROR. firstPattern stays null,
                // so the next drawing is again treated as a first attempt.
                updateStatus(Status.LESSERROR, pattern);
            } else if (firstPattern != null) {
                //                两次绘制对比
                if (firstPattern.equals(pattern)) {
                    // List.equals compares cell by cell in order, so the same points drawn in a
                    // different order count as a mismatch.
                    updateStatus(Status.CONFIRMCORRECT, pattern);
                } else {
                    //                    提示重新绘制
                    ToastUtils.showShortToast(GestureSettingPreActivity.this,R.string.gesture_difference);
                    // A fresh instance of this screen is started and this one is finished, which
                    // drops both firstPattern and confirmPattern.
                    startPageActivity(new Intent(GestureSettingPreActivity.this, GestureSettingPreActivity.class));
                    finishWithAnimation();
                }
            }
        }

    };

    /**
     * Only CONFIRMERROR shows the error mode, clearing it after 600 ms. CONFIRMCORRECT saves the
     * pattern before resetting the display, and every other status just resets it.
     */
    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        switch (status) {
            case MODIFY:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                patternView.clearPatternAfter(600);
                break;

            case CONFIRMCORRECT:
                // pattern is non-null here, because DEFAULT is the only status this file passes
                // with null.
                handlePattern(pattern);
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);

                break;
            default:
                break;
        }


    }

    private void savePattern(final String pattern) {
        HashMap<String, String> dataMap = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        final String userId = UserManager.getInstance().getUser().getUserId();
        // The hash input is userId|deviceId|pattern, so the same drawing gives a different value
        // for each user and each device.
        builder.append(userId).append("|").append(DeviceUtils.getDeviceId2(this)).append("|").append(pattern);
        try {
            String gestureText = CommonUtils.sha1(builder.toString());
            // Any exception from hashing, UTF-8 encoding or encryption goes to the catch below.
            // That happens before the mask is shown or the request is sent.
            byte[] gesturePin = CipherUtils.encrypt(CipherUtils.buildKey(HttpClient.SECRET_KEY), gestureText.getBytes("UTF-8"));
            dataMap.put("AccPin", ByteEncoder.encode(gesturePin));
            dataMap.put("UserId", UserManager.getInstance().getUser().getUserId());
            dataMap.put("AccPinType", "1");
            dataMap.put("OnOff", "1");//开关控制 1打开
            maskDialog.show();
            ApiRequest.postRequest(this, "1022", 0, dataMap, new JsonCallback() {
                @Override
                public void execute(JSONObject data) {
                    // Stores "true|" plus the user id, encrypted with DesCipher, under the key
                    // startGesture.
                    GestureSettingHelper.putPreference(GestureSettingPreActivity.this, "startGesture", DesCipher.encrypt("true|" + userId));
                    ToastUtils.showLongToast(GestureSettingPreActivity.this, "手势密码设置成功");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.finishActivity(GestureSettingPreActivity.this);
                        }
                    }, 2000);

                }
            }, null, maskDialog);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handlePattern(List<LockPatternView.Cell> pattern) {

        StringBuffer password = new StringBuffer();
        // Each cell's toKeyString is appended in drawing order with no separator.
        for (int i = 0; i < pattern.size(); i++) {
            password.append(pattern.get(i).toKeyString());
        }
        if (isModifyMode) {
            // 修改手势密码
            StringBuffer oldpwd = new StringBuffer();
            for(int i=0;i<confirmPattern.size();i++){
                oldpwd.append(confirmPattern.get(i).toKeyString());
            }
        } else {
            //设置手势密码
            savePattern(password.toString());
        }
    }

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_gesture_pre;
    }

    @Override
    protected void initTitleBar() {

        TitleBarView titleBarView = getTitleBar();
        titleBarView.setCenterTitleText("手势密码设置");
        titleBarView.showLeftDrawable();
        titleBarView.hideRightDrawable();
        // The back arrow finishes the screen directly, without the fast-double-click check used on
        // the other screens.
        titleBarView.setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(GestureSettingPreActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        tipsText = (TextView) findViewById(R.id.tv_gesture_tips);
        patternView = ((LockPatternView) this.findViewById(R.id.gesture_view));
        patternView.setOnPatternListener(patternListener);

    }


}
