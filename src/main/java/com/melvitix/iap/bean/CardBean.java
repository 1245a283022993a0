/*
 * Non-Serializable card entry holding a name, a number, a URL and three boolean flags. The flag
 * accessors follow the boolean bean pattern (isDefault/setDefault and so on). Introspection
 * therefore sees properties named default, registered and yun, not the capitalised field names.
 */
package com.melvitix.iap.bean;

public class CardBean
{
	private String CardName;
	private String CardNo;
	/**
	 * These flags are primitive booleans and read false until set.
	 */
	private boolean IsDefault;
	private boolean IsRegistered;
	private boolean IsYun;
	private String Url;
	
	public String getCardName() {
		return CardName;
	}
	
	public String getCardNo() {
		return CardNo;
	}
	
	public String getUrl() {
		return Url;
	}
	
	public boolean isDefault() {
		return IsDefault;
	}
	
	public boolean isRegistered() {
		return IsRegistered;
	}
	
	public boolean isYun() {
		return IsYun;
	}
	
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	
	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}
	
	public void setDefault(boolean isDefault) {
		IsDefault = isDefault;
	}
	
	public void setRegistered(boolean isRegistered) {
		IsRegistered = isRegistered;
	}
	
	public void setUrl(String url) {
		Url = url;
	}
	
	public void setYun(boolean isYun) {
		IsYun = isYun;
	}
}
