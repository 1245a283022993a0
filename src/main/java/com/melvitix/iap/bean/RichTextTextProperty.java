/*
 * Carries the text styling of one rich-text element: alignment, colour, font and a title, each a
 * string applied as given, with no default supplied when unset.
 */
package com.melvitix.iap.bean;

import java.io.Serializable;

public class RichTextTextProperty implements Serializable {
	private String	Alignment;
	private String	Title;
	private String	Color;
	private String	Font;

	public String getAlignment() {
		return Alignment;
	}

	public String getColor() {
		return Color;
	}

	public String getFont() {
		return Font;
	}

	public String getTitle() {
		return Title;
	}

	public void setAlignment(String alignment) {
		Alignment = alignment;
	}

	public void setColor(String color) {
		Color = color;
	}

	public void setFont(String font) {
		Font = font;
	}

	public void setTitle(String title) {
		Title = title;
	}
}
