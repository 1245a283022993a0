/*
 * A serializable holder for a notice's title and body text, filled through setters after the
 * no-argument constructor and read back unchanged by the getters.
 */
package com.melvitix.iap.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable {
	private static final long serialVersionUID = 1305908468166836268L;

	private String Title;

	private String Content;

	public NoticeBean() {
	}

	public String getContent() {
		return Content;
	}

	public String getTitle() {
		return Title;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setTitle(String title) {
		Title = title;
	}

}
