/*
 * One parsed feed page: its BaseUrl, the link to the next page, optional left and right buttons,
 * and the content models returned by the content parsers.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 信息流模型
 */
public class PagerPacket extends BaseBean implements Serializable {

	private static final long serialVersionUID = -6773111350624758701L;
	private String baseUrl;
	/**
	 * Copied as given without BaseUrl prefixing, and "" when the response has no NextPageUrl.
	 */
	private String nextPageUrl;
	/**
	 * Holds whatever objects the parsers returned, of mixed types. It is null when the response
	 * had neither a Contents nor a PublisherSearchResult array.
	 */
	private ArrayList<Object> contents;
	private LeftMenuBean leftButton;
	private RightMenuBean rightButton;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setLeftButton(LeftMenuBean leftButton) {
		this.leftButton = leftButton;
	}

	public void setRightButton(RightMenuBean rightButton) {
		this.rightButton = rightButton;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setContents(ArrayList<Object> contents) {
		this.contents = contents;
	}

	public String getNextPageUrl() {
		return nextPageUrl;
	}

	public void setNextPageUrl(String nextPageUrl) {
		this.nextPageUrl = nextPageUrl;
	}

	public ArrayList<Object> getContents() {
		return contents;
	}

	public LeftMenuBean getLeftButton() {
		return leftButton;
	}

	public RightMenuBean getRightButton() {
		return rightButton;
	}

	/**
	 * parsePagerPacket sets the button only when the response has a LeftButton key.
	 */
	public boolean hasLeftButton() {
		return leftButton != null;
	}

	public boolean hasRightButton() {
		return rightButton != null;
	}
}
