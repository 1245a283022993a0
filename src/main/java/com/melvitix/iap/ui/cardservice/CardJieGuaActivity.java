/*
 * Lets the user lift a card's loss status by giving a card, a six-digit PIN, a phone number and an
 * SMS code. Requesting the code runs in order: form validation, fetchTimestamp, then
 * requestUnbindCode, which encodes the PIN with that timestamp and starts a 60-second countdown on
 * success. The timestamp is kept in a field, so submitUnbind encodes the PIN with the same value;
 * it stays null until a code has been requested. CountDownTask posts through a Handler to update
 * the send-code label on the main thread. onDestroy cancels the shared Timer and releases the PIN
 * field.
 */
package com.melvitix.iap.ui.cardservice;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.Card;
import com.melvitix.iap.singleton.CardBindEvent;
import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DialogUtils;
import com.melvitix.iap.util.FormValidator;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.iap.util.PasswordInputHelper;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.XEditText;
import com.melvitix.iap.view.ToastUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardJieGuaActivity extends IAPRootActivity implements
		View.OnClickListener {
	private List<Card> cards; // 卡信息集合
	private String cardNo; // 卡号
	/**
	 * Filled in the same order as activeCards, so a picker position indexes both lists.
	 */
	private ArrayList<String> encryptedCardNos; // 卡状态为"1"的卡的加密卡号
	private ImageView cardPickerIcon;
	private Button submitButton;
	private TextView sendCodeText;
	private XEditText cardNoEdit;
	private EditText phoneEdit;
	private PEEditText pwdEdit;
	private EditText verifyCodeEdit;
	private TextWatcher textWatcher;
	/**
	 * Set by fetchTimestamp and read by submitUnbind. It stays null until a code request has
	 * fetched one.
	 */
	private String timestamp;

	/**
	 * Shared by every countdown. onDestroy cancels it and sets it to null.
	 */
	private Timer timer = new Timer();

	/**
	 * The countdown currently running, replaced on each successful code request.
	 */
	private CountDownTask countDownTask;
	/**
	 * Cards whose state is "1", kept parallel to encryptedCardNos.
	 */
	private ArrayList<Card> activeCards;

	public CardJieGuaActivity() {
		cards = new ArrayList<Card>();
		encryptedCardNos = new ArrayList<String>();
		activeCards = new ArrayList<Card>();
	}

	/**
	 * 请求解挂短信验证码
	 *
	 */
	private void requestUnbindCode(String timestamp) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Mobile", phoneEdit.getText().toString().trim());
		params.put("Type", "903");
		params.put("UserId", UserManager.getInstance().getUser().getUserId());

		// A '*' means a masked number is displayed, so the full number in cardNo is sent.
		// Otherwise the typed digits are sent without separators.
		if (cardNoEdit.getText().toString().contains("*")) {
			params.put("CardNo", cardNo);
		} else {
			params.put("CardNo", cardNoEdit.getNonSeparatorText().trim()
					.toString());
		}
		params.put("Pin", pwdEdit.getValue(timestamp));

		maskDialog.show();
		ApiRequest.postRequest(this, "1049", 0,
				params, new JsonCallback() {
					@Override
					public void execute(JSONObject data) {
						DialogUtils.showMessage(CardJieGuaActivity.this,
								getResources().getString(
										R.string.verifycode_has_sended));
						startCountdown();
					}
				}, null, maskDialog);
	}

	/**
	 * 提交解挂
	 *
	 */
	private void submitUnbind(String timestamp) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", UserManager.getInstance().getUser().getUserId());

		if (cardNoEdit.getText().toString().contains("*")) {
			params.put("CardNo", cardNo);
		} else {
			params.put("CardNo", cardNoEdit.getNonSeparatorText().trim()
					.toString());
		}
		params.put("Pin", pwdEdit.getValue(timestamp));
		params.put("Mobile", phoneEdit.getText().toString());
		params.put("VerificationCode", verifyCodeEdit.getText().toString());

		maskDialog.show();
		ApiRequest.postRequest(this, "1025", 0,
				params, new JsonCallback() {
					@Override
					public void execute(JSONObject data) {
						ToastUtils.showLongToast(CardJieGuaActivity.this, "卡解挂成功");
						EventBus.getDefault().post(CardBindEvent.getInstance());
						finishWithAnimation();
					}
				}, null, maskDialog);
	}

	private void initViews() {
		pwdEdit = (PEEditText) findViewById(R.id.et_pwd);
		cardNoEdit = (XEditText) findViewById(R.id.et_cardno);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
		sendCodeText = (TextView) findViewById(R.id.tv_verify_code);
		cardPickerIcon = (ImageView) findViewById(R.id.iv_cardno);
		submitButton = (Button) findViewById(R.id.btn_submit);
		cardPickerIcon.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		sendCodeText.setOnClickListener(this);
		cardNoEdit.setSeparator(" ");
		cardNoEdit.setPattern(new int[] { 4, 4, 4, 4, 4, 4, 1 });

		// The text watcher below also requires exactly 6 characters in this field before enabling
		// submit.
		PasswordInputHelper.setupPassword(pwdEdit, 6);
		String from = getIntent().getStringExtra("card");
		// Without the extra, the field and cardNo stay empty. With it, the field shows the masked
		// form and cardNo keeps the full number.
		if (from != null) {
			Gson gson = new Gson();
			Card card = gson.fromJson(from, Card.class);
			cardNoEdit.setTextToSeparate(CommonUtils.maskSensitive(card
					.getCardNo()));
			cardNo = card.getCardNo();
		}
		// Attached to all four inputs, so any edit re-evaluates the whole form.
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
				// All four checks must pass for the button to become clickable: a valid card on
				// the displayed text, a 6-character PIN, a valid phone number and a valid code.
				if (CommonUtils.isBankCardValid(cardNoEdit.getText().toString()
						.trim())
						&& pwdEdit.getText().length() == 6
						&& CommonUtils.isPhoneValid(phoneEdit.getText()
								.toString().trim())
						&& CardNoValidator.isVerifyCodeValid(verifyCodeEdit
								.getText().toString().trim())) {
					submitButton.setBackgroundResource(R.drawable.ic_login_submit);
					submitButton.setClickable(true);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.ic_login_disable_submit);
					submitButton.setClickable(false);
				}
			}
		};
		cardNoEdit.addTextChangedListener(textWatcher);
		phoneEdit.addTextChangedListener(textWatcher);
		pwdEdit.addTextChangedListener(textWatcher);
		verifyCodeEdit.addTextChangedListener(textWatcher);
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
					cards = gson.fromJson(array.toString(),
							new TypeToken<List<Card>>() {
							}.getType());

					encryptedCardNos.clear();
					// Both lists are cleared together, so they stay the same length and in step
					// after the refill.
					activeCards.clear();

					for (Card card : cards) {
						// Only state "1" cards are offered. Cards with any other state are left
						// out of both lists.
						if ("1".equals(card.getCardState())) {
							encryptedCardNos.add(card.getEncryptCardNo());
							activeCards.add(card);
						}
					}

					a_2.a(CardJieGuaActivity.this, encryptedCardNos, new a_2.a_3() {
						@Override
						public void onClick(View v, int position) {
							String encryptCardNo = encryptedCardNos.get(position).replace(" ", "");
							cardNoEdit.setTextToSeparate(encryptCardNo);
							// activeCards is used rather than cards, because filtering means
							// positions in cards no longer line up with the picker list.
							cardNo = activeCards.get(position).getCardNo();
						}
					});

				}
			}, null, maskDialog);

		}
	}

	private void fetchTimestamp() {
		// Sends no parameters and no mask dialog. The timestamp is stored before requestUnbindCode
		// runs, so a later submit reuses it.
		ApiRequest.postRequest(this, "1033", 0, null,
				new JsonCallback() {

					@Override
					public void execute(JSONObject data) throws JSONException {
						String timestamp = data.getString("Timestamp");
						CardJieGuaActivity.this.timestamp = timestamp;
						requestUnbindCode(timestamp);
					}
				}, null, null);
	}

	@Override
	protected boolean skipEnterAnimation() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_card_jiegua;
	}

	@Override
	protected void initTitleBar() {
		getTitleBar().showLeftDrawable();
		getTitleBar().setLeftDrawableOnClickListener(this);
		getTitleBar().setCenterTitleText("卡片解挂");
	}

	/**
	 * Any running task is canceled first, so a resend does not leave two tasks writing the label.
	 * The new task runs immediately and then every 1000 ms.
	 */
	protected void startCountdown() {
		sendCodeText.setClickable(false);
		if (countDownTask != null) {
			countDownTask.cancel();
		}
		countDownTask = new CountDownTask();
		timer.schedule(countDownTask, 0, 1000);
	}

	@Override
	protected void initData() {
		initViews();
	}

	/**
	 * Does nothing when no countdown has started. Otherwise it cancels the task and restores the
	 * label's text and clickability.
	 */
	protected void stopCountdown() {
		if (countDownTask != null) {
			countDownTask.cancel();
			sendCodeText.setClickable(true);
			sendCodeText.setText("获取验证码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_verify_code:
			// The code request checks card, PIN and mobile but not the code field, which is still
			// empty at this stage.
			if (new FormValidator.Builder(this)
					.checkCard(cardNoEdit, cardNo)
					.checkPayPassword(pwdEdit)
					.checkMobile(phoneEdit)
					.build().isValid()) {
				fetchTimestamp();
			}
			break;
		case R.id.iv_cardno:
			showCardPicker();
			break;
		case R.id.btn_submit:
			if (!CommonUtils.isFastDoubleClick()) {
				if (new FormValidator.Builder(this)
						.checkCard(cardNoEdit, cardNo)
						.checkPayPassword(pwdEdit)
						.checkMobile(phoneEdit)
						.checkVerifyCode(verifyCodeEdit)
						.build().isValid()) {
					// Passes the saved timestamp, which is still null if no code was requested
					// during this screen's lifetime.
					submitUnbind(timestamp);
				}
			}
			break;
		case R.id.iv_left:
			finishWithAnimation();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Canceling the Timer discards the scheduled countdown, so no label updates are posted
		// after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The PIN field is released here and the reference cleared.
		if(pwdEdit != null){
			pwdEdit.onDestroy();
			pwdEdit = null;
		}
	}

	public class CountDownTask extends TimerTask {
		/**
		 * Created on the thread that builds the task, which is the main thread in startCountdown.
		 * Posted runnables therefore touch the label there rather than on the Timer thread.
		 */
		final Handler handler = new Handler();

		/**
		 * Trace: the first run drops this to 59 and shows "59s". After 59 runs it reaches 1 and
		 * shows "1s". The 60th run calls stopCountdown, which cancels the task.
		 */
		int secondsLeft = 60;

		@Override
		public void run() {
			if (secondsLeft <= 1) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						stopCountdown();
					}
				});
			} else {
				--secondsLeft;
				final int seconds = secondsLeft;
				handler.post(new Runnable() {

					@Override
					public void run() {
						sendCodeText.setText(seconds + "s");
					}
				});
			}
		}
	}
}
