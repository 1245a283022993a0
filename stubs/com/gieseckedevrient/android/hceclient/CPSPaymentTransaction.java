// Stand-in for the G+D HCE client SDK (not served): one contactless payment: answers the terminal's command APDUs.
package com.gieseckedevrient.android.hceclient;

import com.gieseckedevrient.android.hceclient.CPSApplicationInterface.PaymentTransactionEvent;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * Answers SELECT of the payment directory (2PAY.SYS.DDF01) and of the card's application, GET
 * PROCESSING OPTIONS (80 A8: the card spends a key token on a cryptogram over the terminal's
 * PDOL data, the transaction is COMPLETED_SUCCESS with the amount from 9F02, it is added to the
 * card's history and TRANSACTION_COMPLETED_SUCCESS follows), and READ RECORD of SFI 1 record 1.
 * Answers end with status 90 00; errors with 67 00, 69 85, 6A 82, 6A 83 or 6D 00.
 */
public class CPSPaymentTransaction {
	public enum TransactionState { STARTED, COMPLETED_SUCCESS, COMPLETED_APPLICATION_ABORTED }

	public enum AbortReason { APPLICATION_ABORT }

	private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(Charset.forName("US-ASCII"));
	private static final byte[] AID = hex("A000000333010101");
	private static final byte[] SW_OK = { (byte) 0x90, 0x00 };

	private final CPSPaymentCard card;
	private TransactionState state = TransactionState.STARTED;
	private BigDecimal amount = BigDecimal.ZERO;
	private Date dateTime;

	CPSPaymentTransaction(CPSPaymentCard card) {
		this.card = card;
	}

	public synchronized TransactionState getState() {
		return state;
	}

	public CPSPaymentCard getPaymentCard() {
		return card;
	}

	public synchronized BigDecimal getPaymentAmount() {
		return amount;
	}

	/** null until the transaction completed */
	public synchronized Date getPaymentDateTime() {
		return dateTime;
	}

	public void abortPaymentTransaction(AbortReason reason) {
		synchronized (this) {
			if (state != TransactionState.STARTED) {
				return;
			}
			state = TransactionState.COMPLETED_APPLICATION_ABORTED;
		}
		CPSClientImpl.post(a -> a.onPaymentTransactionEvent(PaymentTransactionEvent.TRANSACTION_COMPLETED_APPLICATION_ABORTED, this));
	}

	public byte[] processCommandApdu(byte[] apdu) {
		if (apdu == null || apdu.length < 4) {
			return sw(0x6700);
		}
		synchronized (this) {
			if (state != TransactionState.STARTED) {
				return sw(0x6985);
			}
		}
		int cla = apdu[0] & 0xff;
		int ins = apdu[1] & 0xff;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xff))) : new byte[0];
		if (ins == 0xA4) {
			if (Arrays.equals(data, PPSE)) {
				byte[] entry = tlv("61", concat(tlv("4F", AID), tlv("87", new byte[] { 0x01 })));
				return concat(tlv("6F", concat(tlv("84", PPSE), tlv("A5", tlv("BF0C", entry)))), SW_OK);
			}
			if (Arrays.equals(data, AID)) {
				ByteArrayOutputStream pdol = new ByteArrayOutputStream();
				for (String[] item : CPSPaymentCard.PDOL) {
					byte[] b = hex(item[0] + item[1]);
					pdol.write(b, 0, b.length);
				}
				return concat(tlv("6F", concat(tlv("84", AID), tlv("A5", tlv("9F38", pdol.toByteArray())))), SW_OK);
			}
			return sw(0x6A82);
		}
		if (cla == 0x80 && ins == 0xA8) {
			byte[] pdolData = data.length >= 2 ? Arrays.copyOfRange(data, 2, data.length) : new byte[0];
			Map<String, byte[]> fields = card.generateAc(pdolData);
			if (fields == null) {
				CPSClientImpl.post(a -> a.onPaymentTransactionError(CPSError.ERROR_CARD_NOT_READY, this, "卡片不可用"));
				return sw(0x6985);
			}
			ByteArrayOutputStream template = new ByteArrayOutputStream();
			for (Map.Entry<String, byte[]> e : fields.entrySet()) {
				byte[] b = tlv(e.getKey(), e.getValue());
				template.write(b, 0, b.length);
			}
			synchronized (this) {
				amount = CPSPaymentCard.amountOf(pdolData);
				dateTime = new Date();
				state = TransactionState.COMPLETED_SUCCESS;
			}
			card.addTransaction(this);
			CPSClientImpl.post(a -> a.onPaymentTransactionEvent(PaymentTransactionEvent.TRANSACTION_COMPLETED_SUCCESS, this));
			return concat(tlv("77", template.toByteArray()), SW_OK);
		}
		if (ins == 0xB2) {
			if (apdu[2] == 0x01 && ((apdu[3] & 0xff) >> 3) == 1) {
				return concat(card.record(), SW_OK);
			}
			return sw(0x6A83);
		}
		return sw(0x6D00);
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static byte[] tlv(String tag, byte[] value) {
		byte[] length = value.length < 0x80 ? new byte[] { (byte) value.length } : new byte[] { (byte) 0x81, (byte) value.length };
		return concat(hex(tag), length, value);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}
}
