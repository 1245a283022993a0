/*
 * Lets the user change a card's PIN. The user picks or types a card, then enters the old PIN and
 * the new PIN twice, each in a six-digit field. Submission runs form validation, then
 * checkNewPwdMatch, then requestChangeTimestamp, whose timestamp changePwd uses to encode both
 * PINs. On success a message is shown and a daemon Timer closes the screen after 3 seconds.
 * onDestroy cancels that Timer and releases the three PIN fields.
 */
package com.melvitix.iap.ui.cardservice;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.XEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvitix.powerenter.PEEditText;
import com.lvfq.pickerview.c.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPwdModifyActivity extends IAPRootActivity implements
		View.OnClickListener {
	/**
	 * Replaced on every picker fetch. Entry i matches entry i of encryptedCardNos.
	 */
	private List<Card> cards; // 卡信息集合
	private String cardNo; // 卡号
	private ArrayList<String> encryptedCardNos; // 卡号选择器中的加密卡号
	private ImageView cardPickerIcon;
	private Button submitButton;
	private PEEditText oldPwdEdit;
	private PEEditText newPwdEdit;
	private PEEditText confirmPwdEdit;
	private XEditText cardNoEdit;
	private TextWatcher textWatcher;
	/**
	 * Created only after a successful change, so it is null until then, which is why onDestroy
	 * checks it first.
	 */
	private Timer timer;

	private int selectedIndex; // 选中卡在列表中的位置

	private void changePwd(String timestamp) {
		Map<String, String> params = new HashMap<>();
		params.put("UserId", UserManager.getInstance().getUser().getUserId());
		// A '*' means a masked number is on screen, so the full number in cardNo is sent.
		// Otherwise the typed digits are sent without separators.
		if (cardNoEdit.getText().toString().contains("*")) {
			params.put("CardNo", cardNo);
		} else {
			params.put("CardNo", cardNoEdit.getNonSeparatorText().trim()
					.toString());
		}
		// Both PINs are encoded with the same timestamp, fetched just before this call.
		params.put("OldCardPin", oldPwdEdit.getValue(timestamp));
		params.put("NewCardPin", newPwdEdit.getValue(timestamp));

		maskDialog.show();
		ApiRequest.postRequest(this, "1016", 0,
				params, new JsonCallback() {
					@Override
					public void execute(JSONObject data) {
						DialogUtils.showMessage(CardPwdModifyActivity.this,
								"卡密码修改成功");
						// A daemon Timer waits 3000 ms and then finishes the screen from its own
						// thread. Meanwhile the success message stays visible.
						timer = new Timer(true);
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								finishWithAnimation();
							}
						}, 3000);
					}
				}, null, maskDialog);
	}

	private void initViews() {
		oldPwdEdit = (PEEditText) findViewById(R.id.et_pwd);
		newPwdEdit = (PEEditText) findViewById(R.id.et_new_pwd);
		confirmPwdEdit = (PEEditText) findViewById(R.id.et_confirm_pwd);
		cardNoEdit = (XEditText) findViewById(R.id.et_cardno);

		cardPickerIcon = (ImageView) findViewById(R.id.iv_cardno);
		submitButton = (Button) findViewById(R.id.btn_submit);
		cardPickerIcon.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		PasswordInputHelper.setupPassword(oldPwdEdit, 6);
		PasswordInputHelper.setupPassword(newPwdEdit, 6);
		PasswordInputHelper.setupPassword(confirmPwdEdit, 6);

		// All three PIN fields start empty, so the watcher keeps submit disabled until each one
		// holds 6 characters.
		oldPwdEdit.clear();
		newPwdEdit.clear();
		confirmPwdEdit.clear();

		// Created here, so initData has to run initViews before any picker fetch clears or fills
		// it.
		encryptedCardNos = new ArrayList<String>();
		cardNoEdit.setSeparator(" ");
		cardNoEdit.setPattern(new int[] { 4, 4, 4, 4, 4, 4, 1 });

		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The card is checked on its text without separators. The button is toggled with
				// setEnabled only when all three PIN fields hold exactly 6 characters.
				if (CommonUtils.isBankCardValid(cardNoEdit.getNonSeparatorText()
						.toString().trim())
						&& newPwdEdit.getText().length() == 6
						&& oldPwdEdit.getText().length() == 6
						&& confirmPwdEdit.getText().length() == 6) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		};
		oldPwdEdit.addTextChangedListener(textWatcher);
		newPwdEdit.addTextChangedListener(textWatcher);
		cardNoEdit.addTextChangedListener(textWatcher);
		confirmPwdEdit.addTextChangedListener(textWatcher);

	}

	/**
	 * Compares the hashes reported by the two new-PIN fields. On mismatch it shows a message and
	 * returns false, which stops the request.
	 */
	private boolean checkNewPwdMatch() {
		if (!newPwdEdit.getHash().equals(confirmPwdEdit.getHash())) {
			DialogUtils.showMessage(this, "新密码两次输入不一致，请重新输入");
			return false;
		}
		return true;
	}

	private void showCardPicker() {
		if (!CommonUtils.isFastDoubleClick()) {

			Map<String, String> params = new HashMap<>();
			params.put("UserId", UserManager.getInstance().getUser().getUserId());
			params.put("Entrance", "");
			maskDialog.show();
			ApiRequest.postRequest(this, "1012", 0, params, new JsonCallback() {
				@Override
				public void execute(JSONObject data) {
					JSONArray array = JsonUtils.getJsonArray(data, "QuickList");

					Gson gson = new Gson();
					cards = gson.fromJson(array.toString(), new TypeToken<List<Card>>() {
					}.getType());

					encryptedCardNos.clear();

					for (Card card : cards) {
						encryptedCardNos.add(card.getEncryptCardNo());
					}

					a_2.a(CardPwdModifyActivity.this, encryptedCardNos, new a_2.a_3() {
						@Override
						public void onClick(View v, int position) {
							// Index into both cards and encryptedCardNos, which are filled in the
							// same order by the loop above.
							selectedIndex = position;
							String encryptCardNo = encryptedCardNos.get(position).replace(" ", "");
							cardNoEdit.setTextToSeparate(encryptCardNo);
							cardNo = cards.get(position).getCardNo();
						}
					});

				}
			}, null, maskDialog);

		}
	}

	private void requestChangeTimestamp() {
		// Sends no parameters and no mask dialog. The timestamp is passed straight to changePwd
		// rather than stored.
		ApiRequest.postRequest(this, "1033", 0, null,
				new JsonCallback() {

					@Override
					public void execute(JSONObject data) throws JSONException {
						String timestamp = data.getString("Timestamp");
						changePwd(timestamp);
					}
				}, null, null);
	}

	@Override
	protected boolean skipEnterAnimation() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_cardpwd_modify;
	}

	@Override
	protected void initTitleBar() {
		getTitleBar().showLeftDrawable();
		getTitleBar().setLeftDrawableOnClickListener(this);
		getTitleBar().setCenterTitleText("修改卡密码");
	}

	@Override
	protected void initData() {
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cardno:
			showCardPicker();
			break;

		case R.id.iv_left:
			finishWithAnimation();
			break;
		case R.id.btn_submit:
			if (!CommonUtils.isFastDoubleClick()) {
				if (new FormValidator.Builder(this)
						.checkCard(cardNoEdit, cardNo)
						.checkPayPassword(oldPwdEdit)
						.checkPayPassword(newPwdEdit)
						.checkPayPassword(confirmPwdEdit)
						.build().isValid()
						&& checkNewPwdMatch()) {
					requestChangeTimestamp();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each PIN field is released only if initViews has assigned it.
		if (oldPwdEdit != null) {
			oldPwdEdit.onDestroy();
		}
		if (newPwdEdit != null) {
			newPwdEdit.onDestroy();
		}
		if (confirmPwdEdit != null) {
			confirmPwdEdit.onDestroy();
		}

		// Canceling drops a pending 3-second finish, so it cannot fire after the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
