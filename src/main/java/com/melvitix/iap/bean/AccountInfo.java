/*
 * Serializable account record that pairs an account number and a type code with a list of monthly
 * income and expense entries. toString builds a display label by turning the type code into a
 * card-type text and appending the account number.
 */
package com.melvitix.iap.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class AccountInfo implements Serializable {

	private String acNo;
	private String bankACType;
	private List<IncomeExpendInfo> incomeExpendlist;

	public String getAcNo() {
		return acNo;
	}

	public String getBankACType() {
		return bankACType;
	}

	public List<IncomeExpendInfo> getIncomeExpendlist() {
		return incomeExpendlist;
	}

	public void setAcNo(String acNo) {
		this.acNo = acNo;
	}

	public void setBankACType(String bankACType) {
		this.bankACType = bankACType;
	}

	public void setIncomeExpendlist(List<IncomeExpendInfo> incomeExpendlist) {
		this.incomeExpendlist = incomeExpendlist;
	}

	/**
	 * "PDBC" and "PCRC" each map to their own label. Null, empty and any other code get the
	 * unknown-type text. The equals match is case-sensitive.
	 */
	private String convertAcType(String bankACType) {
		if (TextUtils.isEmpty(bankACType)) {
			return "未知卡类型";
		} else if ("PDBC".equals(bankACType)) {
			return "借记卡";
		} else if ("PCRC".equals(bankACType)) {
			return "公务卡";
		} else {
			return "未知卡类型";
		}
	}

	/**
	 * Example: type "PDBC" with acNo "123" gives "借记卡: 123". A null acNo prints as "null".
	 */
	@Override
	public String toString() {
		return convertAcType(bankACType) + ": " + acNo;
	}
}
