/*
 * Plain holder, not Serializable, for one offset amount and its description, both kept as strings.
 */
package com.melvitix.iap.bean;

public class Benefit {
	private String OffstAmt;
	private String Desc;
	public String getDesc() {
		return Desc;
	}
	public String getOffstAmt() {
		return OffstAmt;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public void setOffstAmt(String offstAmt) {
		OffstAmt = offstAmt;
	}
}
