/*
 * Holds an action id, params and skin type as strings that start empty rather than null; only
 * params has a setter.
 */
package com.melvitix.framework.entity;

/**
 * 网页应用的证书实体：动作编号、参数、皮肤类型
 */
public class VxEntity {
	private String actionId = "";
	private String params = "";
	private String skinType = "";

	public String getActionId() {
		return actionId;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getSkinType() {
		return skinType;
	}
}
