// Stand-in for the G+D HCE client SDK (not served): a cloud card (number, state, key tokens, history) that computes its cryptograms.
package com.gieseckedevrient.android.hceclient;

import com.gieseckedevrient.android.hceclient.CPSApplicationInterface.PaymentCardEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The card number (getCardId) is a new 19-digit number with a Luhn check digit; getPan is the
 * bank card it was issued for. Once activated the card holds key tokens (one-time 16-byte keys);
 * each transaction spends one: cryptogram = first 8 bytes of HMAC-SHA256(token, PDOL data ||
 * ATC). Below 3 tokens the card is refilled to 10 (KEY_TOKENS_RECEIVED).
 */
public class CPSPaymentCard {
	public enum CardState { INACTIVATED, ACTIVATED, READY, LOCKED }

	public enum PaymentMode { CONTACTLESS_PAYMENT }

	/** the data the terminal sends with GET PROCESSING OPTIONS: tag, length */
	static final String[][] PDOL = { { "9F66", "04" }, { "9F02", "06" }, { "9F03", "06" }, { "9F1A", "02" }, { "95", "05" },
			{ "5F2A", "02" }, { "9A", "03" }, { "9C", "01" }, { "9F37", "04" } };
	private static final int TOKENS = 10;
	private static final int TOKENS_LOW = 3;

	private final String cardId;
	private final String pan;
	private final String phoneNo;
	private final String expiry;
	private CardState state = CardState.INACTIVATED;
	private String activationCode;
	private final List<byte[]> keyTokens = new ArrayList<byte[]>();
	private int atc;
	private final List<CPSPaymentTransaction> transactions = new ArrayList<CPSPaymentTransaction>();

	CPSPaymentCard(String pan, String phoneNo) {
		this.pan = pan;
		this.phoneNo = phoneNo;
		StringBuilder number = new StringBuilder("62");
		while (number.length() < 18) {
			number.append(CPSClientImpl.RANDOM.nextInt(10));
		}
		int sum = 0;
		for (int i = number.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = number.charAt(i) - '0';
			if (k % 2 == 0) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		this.cardId = number.append((10 - sum % 10) % 10).toString();
		Calendar until = Calendar.getInstance();
		until.add(Calendar.YEAR, 5);
		this.expiry = new SimpleDateFormat("yyMM", Locale.US).format(until.getTime());
	}

	public String getCardId() {
		return cardId;
	}

	public String getPan() {
		return pan;
	}

	String getPhoneNo() {
		return phoneNo;
	}

	public synchronized CardState getState() {
		return state;
	}

	public boolean isDefaultCard() {
		return CPSClientImpl.isDefault(this);
	}

	public synchronized int getKeyTokensCount() {
		return keyTokens.size();
	}

	/** Payment is only offered with the screen unlocked. */
	public boolean isSupportScreenLockPayment() {
		return false;
	}

	/** false once the card is revoked or the storage cleaned */
	public boolean isObjectValid() {
		return CPSClientImpl.isStored(this);
	}

	public synchronized List<? extends CPSPaymentTransaction> getPaymentTransactions() {
		return new ArrayList<CPSPaymentTransaction>(transactions);
	}

	/** A new transaction (STARTED) answering the terminal's APDUs; null, with onPaymentTransactionError, when the card cannot pay. */
	public CPSPaymentTransaction startPaymentTransaction(PaymentMode mode) {
		synchronized (this) {
			if (state == CardState.READY && !keyTokens.isEmpty()) {
				return new CPSPaymentTransaction(this);
			}
		}
		CPSClientImpl.post(a -> a.onPaymentTransactionError(CPSError.ERROR_CARD_NOT_READY, null, "卡片不可用"));
		return null;
	}

	synchronized String newActivationCode() {
		activationCode = String.format(Locale.US, "%06d", CPSClientImpl.RANDOM.nextInt(1000000));
		return activationCode;
	}

	/** true, and the card READY with key tokens, when code is the last code sent */
	synchronized boolean activate(String code) {
		if (activationCode == null || !activationCode.equals(code)) {
			return false;
		}
		activationCode = null;
		state = CardState.READY;
		refill();
		return true;
	}

	private void refill() {
		while (keyTokens.size() < TOKENS) {
			byte[] token = new byte[16];
			CPSClientImpl.RANDOM.nextBytes(token);
			keyTokens.add(token);
		}
	}

	synchronized void addTransaction(CPSPaymentTransaction transaction) {
		transactions.add(transaction);
	}

	/** Spends a key token on a cryptogram over pdolData: the card's answer fields (tag → value), or null without token. */
	synchronized Map<String, byte[]> generateAc(byte[] pdolData) {
		if (state != CardState.READY || keyTokens.isEmpty()) {
			return null;
		}
		byte[] key = keyTokens.remove(0);
		atc++;
		byte[] atcBytes = { (byte) (atc >> 8), (byte) atc };
		byte[] ac;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			mac.update(pdolData);
			mac.update(atcBytes);
			ac = Arrays.copyOf(mac.doFinal(), 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		Map<String, byte[]> fields = new LinkedHashMap<String, byte[]>();
		fields.put("82", new byte[] { 0x00, (byte) 0x80 });
		fields.put("94", new byte[] { 0x08, 0x01, 0x01, 0x00 });
		fields.put("9F36", atcBytes);
		fields.put("9F26", ac);
		fields.put("9F27", new byte[] { (byte) 0x80 });
		fields.put("57", track2());
		if (keyTokens.size() < TOKENS_LOW) {
			refill();
			CPSClientImpl.post(a -> a.onPaymentCardEvent(PaymentCardEvent.KEY_TOKENS_RECEIVED, this));
		}
		return fields;
	}

	/** track 2 equivalent data: number D expiry service code, padded with F */
	byte[] track2() {
		String t = cardId + "D" + expiry + "201";
		return CPSPaymentTransaction.hex(t.length() % 2 == 0 ? t : t + "F");
	}

	/** the card's record (SFI 1, record 1): track 2 and number */
	byte[] record() {
		String number = cardId.length() % 2 == 0 ? cardId : cardId + "F";
		return CPSPaymentTransaction.tlv("70", CPSPaymentTransaction.concat(CPSPaymentTransaction.tlv("57", track2()),
				CPSPaymentTransaction.tlv("5A", CPSPaymentTransaction.hex(number))));
	}

	/** amount authorised (9F02, BCD minor units) in the PDOL data, in yuan */
	static BigDecimal amountOf(byte[] pdolData) {
		int offset = 0;
		for (String[] item : PDOL) {
			int len = Integer.parseInt(item[1], 16);
			if (item[0].equals("9F02") && offset + len <= pdolData.length) {
				try {
					return new BigDecimal(new BigInteger(CPSPaymentTransaction.hex(Arrays.copyOfRange(pdolData, offset, offset + len))), 2);
				} catch (NumberFormatException e) {
					return BigDecimal.ZERO;
				}
			}
			offset += len;
		}
		return BigDecimal.ZERO;
	}

	/** Online transaction: the terminal data (tag → hex) in PDOL order, cryptogram, answer as tag → hex; null when the card cannot pay. */
	JSONObject onlineTransaction(JSONObject emv) throws JSONException {
		StringBuilder pdol = new StringBuilder();
		for (String[] item : PDOL) {
			int chars = Integer.parseInt(item[1], 16) * 2;
			StringBuilder value = new StringBuilder(emv.optString(item[0], ""));
			while (value.length() < chars) {
				value.insert(0, '0');
			}
			pdol.append(value.substring(0, chars));
		}
		Map<String, byte[]> fields = generateAc(CPSPaymentTransaction.hex(pdol.toString()));
		if (fields == null) {
			return null;
		}
		JSONObject answer = new JSONObject();
		for (Map.Entry<String, byte[]> e : fields.entrySet()) {
			answer.put(e.getKey(), CPSPaymentTransaction.hex(e.getValue()));
		}
		return answer;
	}
}
