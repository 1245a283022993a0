/*
 * Serializable holder for one account-number string, read and written through a plain getter and
 * setter.
 */
package com.melvitix.iap.bean;

import java.io.Serializable;

public class AcNoBean implements Serializable{
	private String acno;

	public String getAcno() {
		return acno;
	}

	public void setAcno(String acno) {
		this.acno = acno;
	}
}
