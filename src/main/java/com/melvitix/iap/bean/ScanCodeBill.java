/*
 * Holds the data of a scanned-code transaction: merchant and platform serial numbers, the
 * receiving card, amount and currency, validity and transaction times, merchant name, postscript,
 * response code, message and signature, plus a list of cards. All values are kept as strings, and
 * nothing here checks RespCode before the other fields are read, so callers decide whether the
 * response succeeded. The nested CardListBean describes one entry of that card list.
 */
package com.melvitix.iap.bean;

import java.util.List;

public class ScanCodeBill {
	private String	MerchantSeq;					// 商户流水号
	private String	TransCode;					// 交易类型
	private String	MerchantId;					// 商户id
	private String	PlatformSeq;					// 平台流水号

	private String	CardNo;					// 收款卡号
	private String	CurrencyCode;					// 交易币种
	private String	OrderType;						// 订单类型

	private String	PayValidTime;					// 二维码有效时间
	/**
	 * Amount is a string, so its units and decimal places are whatever the sender used; this class
	 * never turns it into a number.
	 */
	private String	Amount;				// 交易金额
	private String	PlatTransTime;					// 交易时间

	private String	ReceiptMerName;				// 商户名称
	private String	Postscript;				// 附言

	private String	RespCode;						// 响应码
	private String	RespMsg;						// 响应信息
	/**
	 * RespSignature is stored as given and read back by its getter; this class neither computes
	 * nor compares it.
	 */
	private String	RespSignature;					// 响应签名

	private String	TransSerialNo;					// 银联交易号

	/**
	 * CardList keeps the reference passed to setCardList, and getCardList returns that same
	 * reference, so a change made through either side shows in both.
	 */
	private List<CardListBean> CardList;

	public String getAmount() {
		return Amount;
	}

	public List<CardListBean> getCardList() {
		return CardList;
	}

	public String getCardNo() {
		return CardNo;
	}

	public String getCurrencyCode() {
		return CurrencyCode;
	}

	public String getMerchantId() {
		return MerchantId;
	}

	public String getMerchantSeq() {
		return MerchantSeq;
	}

	public String getOrderType() {
		return OrderType;
	}

	public String getPayValidTime() {
		return PayValidTime;
	}

	public String getPlatTransTime() {
		return PlatTransTime;
	}

	public String getPlatformSeq() {
		return PlatformSeq;
	}

	public String getPostscript() {
		return Postscript;
	}

	public String getReceiptMerName() {
		return ReceiptMerName;
	}

	public String getRespCode() {
		return RespCode;
	}

	public String getRespMsg() {
		return RespMsg;
	}

	public String getRespSignature() {
		return RespSignature;
	}

	public String getTransCode() {
		return TransCode;
	}

	public String getTransSerialNo() {
		return TransSerialNo;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public void setCardList(List<CardListBean> cardList) {
		CardList = cardList;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setCurrencyCode(String currencyCode) {
		CurrencyCode = currencyCode;
	}

	public void setMerchantId(String merchantId) {
		MerchantId = merchantId;
	}

	public void setMerchantSeq(String merchantSeq) {
		MerchantSeq = merchantSeq;
	}

	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	public void setPayValidTime(String payValidTime) {
		PayValidTime = payValidTime;
	}

	public void setPlatTransTime(String platTransTime) {
		PlatTransTime = platTransTime;
	}

	public void setPlatformSeq(String platformSeq) {
		PlatformSeq = platformSeq;
	}

	public void setPostscript(String postscript) {
		Postscript = postscript;
	}

	public void setReceiptMerName(String receiptMerName) {
		ReceiptMerName = receiptMerName;
	}

	public void setRespCode(String respCode) {
		RespCode = respCode;
	}

	public void setRespMsg(String respMsg) {
		RespMsg = respMsg;
	}

	public void setRespSignature(String respSignature) {
		RespSignature = respSignature;
	}

	public void setTransCode(String transCode) {
		TransCode = transCode;
	}

	public void setTransSerialNo(String transSerialNo) {
		TransSerialNo = transSerialNo;
	}

	/**
	 * Static nested, so a CardListBean can be created without a ScanCodeBill instance; it has the
	 * fields of PayCodeCard except CardState.
	 */
	public static class CardListBean {
		private String	CardMode;
		private String	CardNo;
		private String	CardType;
		private String	PaySequence;

		public String getCardMode() {
			return CardMode;
		}

		public String getCardNo() {
			return CardNo;
		}

		public String getCardType() {
			return CardType;
		}

		public String getPaySequence() {
			return PaySequence;
		}

		public void setCardMode(String cardMode) {
			CardMode = cardMode;
		}

		public void setCardNo(String cardNo) {
			CardNo = cardNo;
		}

		public void setCardType(String cardType) {
			CardType = cardType;
		}

		public void setPaySequence(String paySequence) {
			PaySequence = paySequence;
		}
	}

}
