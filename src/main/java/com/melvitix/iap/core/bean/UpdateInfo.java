/*
 * Update details from the server's update object, with every field kept as the raw response
 * string.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
	/**
	 * Each field stays null when parseUpdateInfo found no key for it.
	 */
	private String versionId;
	private String versionName;
	private String versionUrl;
	/**
	 * Kept as the response's text, with no conversion to a boolean.
	 */
	private String forceUpdate;
	private String hintMessage;
	private String clientUpdate;

	public String getVersionName() {
		return versionName;
	}
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	public String getVersionUrl() {
		return versionUrl;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getForceUpdate() {
		return forceUpdate;
	}
	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}
	public String getClientUpdate() {
		return clientUpdate;
	}
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public String getHintMessage() {
		return hintMessage;
	}
	public void setClientUpdate(String clientUpdate) {
		this.clientUpdate = clientUpdate;
	}
	public void setHintMessage(String hintMessage) {
		this.hintMessage = hintMessage;
	}
}
