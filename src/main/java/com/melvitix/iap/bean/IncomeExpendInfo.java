/*
 * Serializable monthly entry held in AccountInfo's list. The month, expense and income are all
 * kept as strings.
 */
package com.melvitix.iap.bean;

import java.io.Serializable;

public class IncomeExpendInfo implements Serializable {
	/**
	 * No numeric parsing happens here, so totals across months are left to the caller.
	 */
	private String expend;
	private String income;
	private String month;

	public String getExpend() {
		return expend;
	}

	public String getIncome() {
		return income;
	}

	public String getMonth() {
		return month;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
