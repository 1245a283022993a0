/*
 * One styled element of a RichTextBean StyleList: a frame string, an image URL, a type and a
 * nested RichTextTextProperty for its text styling.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

public class SubRichTextBean extends BaseBean {

    private String              Frame;
    private String              ImageUrl;
    /**
     * Null until setTextProperty is called, so readers must check it before using the text
     * styling.
     */
    private RichTextTextProperty TextProperty;
    private String              Type;

    public String getFrame() {
        return Frame;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public RichTextTextProperty getTextProperty() {
        return TextProperty;
    }

    public String getType() {
        return Type;
    }

    public void setFrame(String frame) {
        Frame = frame;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setTextProperty(RichTextTextProperty textProperty) {
        TextProperty = textProperty;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * The explicit no-argument constructor leaves all four fields null.
     */
    public SubRichTextBean() {
    }

}
