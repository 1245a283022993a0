/*
 * Collects a free-text message of up to 500 characters and posts it, together with the user's id,
 * as request 1037. A watcher updates a character counter as the text changes. The commit button
 * runs checkMessage and then submitMessage, and a successful reply shows a toast and closes the
 * screen.
 */
package com.melvitix.iap.ui.customservice;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 留言板
 */

public class MessageBoardActivity extends IAPRootActivity implements View.OnClickListener {

    private EditText messageEdit;
    private TextView countText;
    private Button commitButton;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_opinion_back;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().showLeftDrawable();
        getTitleBar().setCenterTitleText("留言咨询");
        getTitleBar().hideRightTitle();
    }

    @Override
    protected void initData() {
        messageEdit = (EditText) findViewById(R.id.et_opinion);
        countText = (TextView) findViewById(R.id.tv_opinionNum);
        commitButton = (Button)findViewById(R.id.bt_commit);
        commitButton.setOnClickListener(this);
        messageEdit.setOnClickListener(this);
        // The counter counts the trimmed length, so leading and trailing spaces are not counted;
        // e.g. "  hi " shows 2/500. Above 500 the counter keeps its previous value and a toast is
        // shown instead, while the text itself stays as typed.
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (content.length() <= 500) {
                    countText.setText(content.length() + "/500");
                } else {
                    ToastUtils.showLongToast(MessageBoardActivity.this, "最多输入500个字");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                if (!CommonUtils.isFastDoubleClick()){
                    ActivityUtils.finishActivity(this);
                }
                break;
            // Tapping the message field makes its cursor visible.
            case R.id.et_opinion:
                messageEdit.setCursorVisible(true);
                break;
            case R.id.bt_commit:
                // Taps caught by isFastDoubleClick are ignored, and blank or whitespace-only input
                // stops at checkMessage before any request is made.
                if (!CommonUtils.isFastDoubleClick() && checkMessage()) {
                    submitMessage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入
     */
    private boolean checkMessage() {
        //1.检查是否有输入
        if (TextUtils.isEmpty(messageEdit.getText().toString().trim())){
            DialogUtils.showMessage(this,"请输入您的宝贵意见");
            return false;
        }
        return true;
    }

    /**
     * 留言
     */
    private void submitMessage() {
        Map<String, String> params = new HashMap<String, String>();
        // The message is trimmed the same way as in the counter and in the empty check.
        params.put("Message",messageEdit.getText().toString().trim());
        params.put("UserId", UserManager.getInstance().getUser().getUserId());

        maskDialog.show();
        ApiRequest.postRequest(this, "1037", Integer.valueOf(0), params, new JsonCallback() {
            @Override
            public void execute(JSONObject response) {
                ToastUtils.showLongToast(MessageBoardActivity.this,"留言成功");
                // The screen is closed from the success callback, after the confirmation toast.
                ActivityUtils.finishActivity(MessageBoardActivity.this);
            }
        }, null, maskDialog);
    }
}
