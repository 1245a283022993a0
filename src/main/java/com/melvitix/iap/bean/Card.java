/*
 * Card record with binding, state, type, sequence and timestamp fields. It also offers two display
 * forms of the card number, built through CommonUtils. getFormatCardNo passes the stored number to
 * formatWithSpaces. getEncryptCardNo first passes it through maskSensitive and then formats that
 * result, so the masked form gets the same spacing treatment as the plain one. The class is not
 * Serializable.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.util.CommonUtils;

public class Card {
	private String bindState;
	private String cardMode;
	private String cardNo;
	private String cardState;
	private String cardType;
	private String createTime;
	private String paySequence;
	private String quickFlag;
	/**
	 * The updater and update-time fields are typed Object, so setters accept any value as is.
	 * Callers must check the runtime type before treating one as text.
	 */
	private Object upDateerid;
	private Object upDateername;
	private Object updateTime;
	private String userId;

	public String getBindState() {
		return bindState;
	}

	public String getCardMode() {
		return cardMode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardState() {
		return cardState;
	}

	public String getCardType() {
		return cardType;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Masking runs before spacing, so maskSensitive always receives cardNo exactly as stored,
	 * without inserted spaces.
	 */
	public String getEncryptCardNo() {
		return CommonUtils.formatWithSpaces(CommonUtils.maskSensitive(cardNo));
	}

	/**
	 * Both display forms are computed from cardNo on every call and are never cached. A later
	 * setCardNo shows up at once.
	 */
	public String getFormatCardNo() {
		return CommonUtils.formatWithSpaces(cardNo);
	}

	public String getPaySequence() {
		return paySequence;
	}

	public String getQuickFlag() {
		return quickFlag;
	}

	public Object getUpDateerid() {
		return upDateerid;
	}

	public Object getUpDateername() {
		return upDateername;
	}

	public Object getUpdateTime() {
		return updateTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setBindState(String bindState) {
		this.bindState = bindState;
	}

	public void setCardMode(String cardMode) {
		this.cardMode = cardMode;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardState(String cardState) {
		this.cardState = cardState;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setPaySequence(String paySequence) {
		this.paySequence = paySequence;
	}

	public void setQuickFlag(String quickFlag) {
		this.quickFlag = quickFlag;
	}

	public void setUpDateerid(Object upDateerid) {
		this.upDateerid = upDateerid;
	}

	public void setUpDateername(Object upDateername) {
		this.upDateername = upDateername;
	}

	public void setUpdateTime(Object updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
