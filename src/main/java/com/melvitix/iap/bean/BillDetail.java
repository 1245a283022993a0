/*
 * Plain, non-Serializable record of one bill entry. It holds amounts, card number, currency, order
 * type, original response code and message, platform and QR transaction times, settlement date,
 * serial and voucher numbers, and two status fields. Every value, amounts and times included, is a
 * raw String with only a matching getter and setter. Nothing here parses, formats or validates
 * anything, so callers must interpret the text themselves.
 */
package com.melvitix.iap.bean;

public class BillDetail {
	/**
	 * Amount, PayAmount and OffstAmt are three independent strings. Nothing here keeps them
	 * consistent with one another.
	 */
	private String Amount;
	/**
	 * The card number is held as given. Unlike Card, this class offers no masked or spaced form of
	 * it.
	 */
	private String CardNo;
	private String CurrencyCode;
	private String Desc;
	private String ExplainStatus;
	private String OffstAmt;
	private String OrderType;
	/**
	 * The response code and message are stored separately, so either may be null while the other
	 * is set.
	 */
	private String OriRespCode;
	private String OriRespMsg;
	private String PayAmount;
	private String PlatTransTime;
	private String QrTransTime;
	private String ReceiptMerName;
	private String SettleDate;
	private String TransSerialNo;
	/**
	 * TransStatus and ExplainStatus stay raw codes. Unlike AccountInfo's card-type label, nothing
	 * here maps them to text.
	 */
	private String TransStatus;
	private String VocherNum;

	public String getAmount() {
		return Amount;
	}

	public String getCardNo() {
		return CardNo;
	}

	public String getCurrencyCode() {
		return CurrencyCode;
	}

	public String getDesc() {
		return Desc;
	}

	public String getExplainStatus() {
		return ExplainStatus;
	}

	public String getOffstAmt() {
		return OffstAmt;
	}

	public String getOrderType() {
		return OrderType;
	}

	public String getOriRespCode() {
		return OriRespCode;
	}

	public String getOriRespMsg() {
		return OriRespMsg;
	}

	public String getPayAmount() {
		return PayAmount;
	}

	public String getPlatTransTime() {
		return PlatTransTime;
	}

	public String getQrTransTime() {
		return QrTransTime;
	}

	public String getReceiptMerName() {
		return ReceiptMerName;
	}

	public String getSettleDate() {
		return SettleDate;
	}

	public String getTransSerialNo() {
		return TransSerialNo;
	}

	public String getTransStatus() {
		return TransStatus;
	}

	public String getVocherNum() {
		return VocherNum;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setCurrencyCode(String currencyCode) {
		CurrencyCode = currencyCode;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public void setExplainStatus(String explainStatus) {
		ExplainStatus = explainStatus;
	}

	public void setOffstAmt(String offstAmt) {
		OffstAmt = offstAmt;
	}

	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	public void setOriRespCode(String oriRespCode) {
		OriRespCode = oriRespCode;
	}

	public void setOriRespMsg(String oriRespMsg) {
		OriRespMsg = oriRespMsg;
	}

	public void setPayAmount(String payAmount) {
		PayAmount = payAmount;
	}

	public void setPlatTransTime(String platTransTime) {
		PlatTransTime = platTransTime;
	}

	public void setQrTransTime(String qrTransTime) {
		QrTransTime = qrTransTime;
	}

	public void setReceiptMerName(String receiptMerName) {
		ReceiptMerName = receiptMerName;
	}

	public void setSettleDate(String settleDate) {
		SettleDate = settleDate;
	}

	public void setTransSerialNo(String transSerialNo) {
		TransSerialNo = transSerialNo;
	}

	public void setTransStatus(String transStatus) {
		TransStatus = transStatus;
	}

	public void setVocherNum(String vocherNum) {
		VocherNum = vocherNum;
	}
}
