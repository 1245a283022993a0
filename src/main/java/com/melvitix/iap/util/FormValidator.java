/*
 * Validates form fields through a chained builder. Each check method stores its field, tests it,
 * and on failure shows a toast with a string resource and clears the shared valid flag. Every test
 * is guarded by valid, so after the first failure no later test in the same method or the chain
 * shows anything, and the user sees only the first problem. Checks run as they are chained, before
 * build, which copies the fields and the flag into a FormValidator whose isValid reports the
 * outcome.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.XEditText;
import com.melvitix.powerenter.PEEditText;

/**
 * 表单校验
 */
public class FormValidator
{
	private XEditText cardField, idCardField;
	private EditText mobileField, verifyCodeField, nameField, extraField;
	private PEEditText loginPwdField, payPwdField;
	private final Context context;
	private boolean valid;

	private FormValidator(Builder builder)
	{
		cardField = builder.cardField;
		idCardField = builder.idCardField;
		mobileField = builder.mobileField;
		loginPwdField = builder.loginPwdField;
		payPwdField = builder.payPwdField;
		verifyCodeField = builder.verifyCodeField;
		nameField = builder.nameField;
		extraField = builder.extraField;
		context = builder.context;
		valid = builder.valid;
	}

	public boolean isValid()
	{
		return valid;
	}

	public static class Builder
	{
		private XEditText cardField;
		private XEditText idCardField;
		private EditText mobileField;
		private PEEditText loginPwdField;
		private PEEditText payPwdField;
		private EditText verifyCodeField;
		private EditText nameField;
		private EditText extraField;
		private final Context context;
		/**
		 * Starts true and can only be turned false, so one failure decides the result.
		 */
		private boolean valid = true;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder checkMobile(EditText mobileField)
		{
			this.mobileField = mobileField;
			// Trimmed text is tested, so spaces alone count as empty. An empty field fails here,
			// and the length test below then stays silent because valid is already false.
			if (TextUtils.isEmpty(mobileField.getText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_mobile_empty));
				valid = false;
			}
			if (!CommonUtils.isPhoneValid(mobileField.getText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_mobile_rules));
				valid = false;
			}
			return this;
		}

		public Builder checkIdCard(XEditText idCardField)
		{
			this.idCardField = idCardField;
			// Emptiness and format are checked on the same trimmed text; the format rules come
			// from CardNoValidator.isIdCardValid.
			if (TextUtils.isEmpty(idCardField.getNonSeparatorText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_idcard_empty));
				valid = false;
			}
			if (!CardNoValidator.isIdCardValid(idCardField.getNonSeparatorText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_idcard_rules));
				valid = false;
			}
			return this;
		}

		public Builder checkCard(XEditText cardField, String cardIdMask)
		{
			this.cardField = cardField;
			String cardText = cardField.getNonSeparatorText().toString().trim();
			// Text containing "*" is treated as an already chosen masked card, so cardIdMask is
			// validated instead of the field. If cardIdMask is empty, the field is cleared and the
			// user is asked to choose a card.
			if (!cardText.contains("*"))
			{
				if (TextUtils.isEmpty(cardText) && valid)
				{
					DialogUtils.showMessage(context, context.getResources().getString(R.string.check_card_empty));
					valid = false;
				}
				// The three tests run in order: empty, then length 16 to 25 after removing spaces,
				// then CardNoValidator.isCardNumberValid. Only the first one that fails shows a
				// message.
				if (!CommonUtils.isBankCardValid(cardText) && valid)
				{
					DialogUtils.showMessage(context, context.getResources().getString(R.string.check_card_rules));
					valid = false;
				}
				if (!CardNoValidator.isCardNumberValid(cardText) && valid)
				{
					DialogUtils.showMessage(context, context.getResources().getString(R.string.check_card_number));
					valid = false;
				}
			}
			else
			{
				if (TextUtils.isEmpty(cardIdMask) && valid)
				{
					cardField.setText("");
					DialogUtils.showMessage(context, context.getResources().getString(R.string.check_card_choose));
					valid = false;
				}
				// An empty cardIdMask also fails this test, but valid is already false, so no
				// second message appears.
				if (!CommonUtils.isBankCardValid(cardIdMask) && valid)
				{
					DialogUtils.showMessage(context, context.getResources().getString(R.string.check_card_rules));
					valid = false;
				}
			}
			return this;
		}

		public Builder checkLoginPassword(PEEditText loginPwdField)
		{
			this.loginPwdField = loginPwdField;
			if (TextUtils.isEmpty(loginPwdField.getText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_logpwd_empty));
				valid = false;
			}
			// Fails when the content type is not 3, 5 or 7, or when the untrimmed length is
			// outside 8 to 20; a 7-character password of type 3 fails on length. The && valid
			// covers the whole parenthesized condition.
			if ((loginPwdField.getContentType() != 3
					&& loginPwdField.getContentType() != 5
					&& loginPwdField.getContentType() != 7
					|| loginPwdField.getText().toString().length() < 8
					|| loginPwdField.getText().toString().length() > 20) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_logpwd_rules));
				valid = false;
			}
			return this;
		}

		public FormValidator build()
		{
			// Captures valid as it is now; checks chained on the builder after build do not change
			// the returned object.
			return new FormValidator(this);
		}

		public Builder checkVerifyCode(EditText verifyCodeField)
		{
			this.verifyCodeField = verifyCodeField;
			if (TextUtils.isEmpty(verifyCodeField.getText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_verifycode_empty));
				valid = false;
			}
			// The format rules come from CardNoValidator.isVerifyCodeValid.
			if (!CardNoValidator.isVerifyCodeValid(verifyCodeField.getText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_verifycode_rules));
				valid = false;
			}
			return this;
		}

		public Builder checkPayPassword(PEEditText payPwdField)
		{
			this.payPwdField = payPwdField;
			if (TextUtils.isEmpty(payPwdField.getText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_pwd6_empty));
				valid = false;
			}
			// Length is taken from the untrimmed text, so a space counts toward the six
			// characters.
			if (payPwdField.getText().length() != 6 && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_pwd6_rules));
				valid = false;
			}
			return this;
		}

		public Builder checkName(EditText nameField)
		{
			this.nameField = nameField;
			// Only emptiness is checked, so any non-blank name passes.
			if (TextUtils.isEmpty(nameField.getText().toString().trim()) && valid)
			{
				DialogUtils.showMessage(context, context.getResources().getString(R.string.check_name_enpty));
				valid = false;
			}
			return this;
		}
	}
}
