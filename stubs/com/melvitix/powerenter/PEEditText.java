// Stand-in for the maker's secure keyboard library (not served): password field that keeps the entry hidden and hands out only its ciphertext/digest.
package com.melvitix.powerenter;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.HapticFeedbackConstants;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The typed characters are kept inside the view; the visible text holds one mask char per typed
 * char (so getText().length() == getLength()). An input filter catches every change of the text
 * and mirrors it into the hidden entry.
 *
 * getValue(timestamp), the format the server decrypts:
 *   key  = the first 16 bytes of SHA-256(UTF-8 bytes of timestamp)
 *   data = AES/ECB/PKCS5Padding encryption, with that key, of the UTF-8 bytes of the entry
 *   value = Base64 of data, android.util.Base64.NO_WRAP (standard alphabet, with padding)
 * getHash() = lower-case hex of SHA-256(UTF-8 bytes of the entry).
 * getContentType() = bit set of the character classes in the entry: 1 digits, 2 letters,
 * 4 anything else; 0 when empty.
 */
public class PEEditText extends EditText {
	private static final char MASK = '\u2022';
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final StringBuilder entry = new StringBuilder();
	private PEEditTextAttrSet attrs = new PEEditTextAttrSet();
	/** true while the view re-sets its own masked text (e.g. on an input type change) */
	private boolean reapplying;

	private final InputFilter maskFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (reapplying) {
				return null;
			}
			if (dest != getText()) {
				// setText: the whole content is replaced
				wipe();
				dstart = 0;
				dend = 0;
			}
			entry.replace(dstart, dend, source.subSequence(start, end).toString());
			char[] mask = new char[end - start];
			Arrays.fill(mask, MASK);
			return new String(mask);
		}
	};

	public PEEditText(Context context) {
		super(context);
		setup();
	}

	public PEEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	/** The layout's inputType and maxLength stay until initialize. The entry is never saved with the view's state. */
	private void setup() {
		setLongClickable(false);
		setSaveEnabled(false);
		applyFilters();
	}

	/** Applies the settings: text colour, keyboard type and maximum length. */
	public void initialize(PEEditTextAttrSet attrSet) {
		this.attrs = attrSet;
		setTextColor(attrSet.textColor);
		applyInput();
	}

	/** Keyboard type → input type, then the filters. */
	private void applyInput() {
		reapplying = true;
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if (attrs.softkbdType == 1) {
			// the digits keyboard only: a digits key listener would drop the mask chars
			setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
		reapplying = false;
		applyFilters();
	}

	/** maxLength → a length filter (else a length given in the layout stays); the mask filter last. */
	private void applyFilters() {
		List<InputFilter> filters = new ArrayList<InputFilter>();
		if (attrs.maxLength > 0) {
			filters.add(new InputFilter.LengthFilter(attrs.maxLength));
		} else {
			for (InputFilter f : getFilters()) {
				if (f instanceof InputFilter.LengthFilter) {
					filters.add(f);
				}
			}
		}
		filters.add(maskFilter);
		setFilters(filters.toArray(new InputFilter[filters.size()]));
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (attrs == null || lengthAfter == 0) {
			return;
		}
		if (attrs.kbdVibrator) {
			performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
		if (attrs.whenMaxCloseKbd && attrs.maxLength > 0 && entry.length() >= attrs.maxLength) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && attrs != null && attrs.clearWhenOpenKbd) {
			clear();
		}
	}

	/** Number of characters typed. */
	public int getLength() {
		return entry.length();
	}

	/** The entry encrypted for the server with a key derived from timestamp (format in the class comment). */
	public String getValue(String timestamp) {
		byte[] plain = entry.toString().getBytes(UTF8);
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(timestamp.getBytes(UTF8)), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} finally {
			Arrays.fill(plain, (byte) 0);
		}
	}

	/** Hex SHA-256 of the entry: equal entries give equal strings. */
	public String getHash() {
		byte[] plain = entry.toString().getBytes(UTF8);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} finally {
			Arrays.fill(plain, (byte) 0);
		}
	}

	/** 1 digits, 2 letters, 4 other characters (bits or-ed); 0 when empty. */
	public int getContentType() {
		int type = 0;
		for (int i = 0; i < entry.length(); i++) {
			char c = entry.charAt(i);
			if (c >= '0' && c <= '9') {
				type |= 1;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				type |= 2;
			} else {
				type |= 4;
			}
		}
		return type;
	}

	public void clear() {
		wipe();
		setText("");
	}

	/** Wipes the entry; call when the screen goes away. */
	public void onDestroy() {
		clear();
	}

	private void wipe() {
		for (int i = 0; i < entry.length(); i++) {
			entry.setCharAt(i, '\0');
		}
		entry.setLength(0);
	}
}
