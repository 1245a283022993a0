/*
 * Describes one entry of a NowordsMenuBean list: title, image URL, type and creation and update
 * stamps, all kept as strings and passed through the getters unchanged.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class NowordsMenuSubBean extends BaseBean implements Serializable {
	/**
	 * Created and Updated are plain strings; no date parsing or ordering is applied to them here.
	 */
	private String	Created;
	private String	ImageUrl;
	private String	Title;
	private String	Type;
	private String	Updated;

	public String getCreated() {
		return Created;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getTitle() {
		return Title;
	}

	public String getType() {
		return Type;
	}

	public String getUpdated() {
		return Updated;
	}

	public void setCreated(String created) {
		Created = created;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setUpdated(String updated) {
		Updated = updated;
	}

}
