/*
 * Serializable set of image measurements: an overall width and height and four sub-image edges for
 * top, bottom, left and right. Every value is kept as a string, so turning it into a number and
 * choosing units is up to whoever reads it, and a non-numeric value is stored without complaint.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

import java.io.Serializable;

public class TouchImageFactorBean extends BaseBean implements Serializable{
	/**
	 * The explicit UID keeps earlier serialized copies readable as long as later changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = -1141183787330920551L;

		private String imgWidth;

	    private String subImgBottom;

	    private String subImgLeft;

	    private String subImgRight;

	    private String subImgTop;

	    private String imgHeight;

	    /**
	     * Accessors are ordered alphabetically rather than by field, and none of them depends on
	     * another.
	     */
	    public String getImgHeight() {
	        return this.imgHeight;
	    }

	    public String getImgWidth() {
	        return this.imgWidth;
	    }

	    public String getSubImgBottom() {
	        return this.subImgBottom;
	    }

	    public String getSubImgLeft() {
	        return this.subImgLeft;
	    }

	    public String getSubImgRight() {
	        return this.subImgRight;
	    }

	    public String getSubImgTop() {
	        return this.subImgTop;
	    }

	    public void setImgHeight(String imgHeight) {
	        this.imgHeight = imgHeight;
	    }

	    public void setImgWidth(String imgWidth) {
	        this.imgWidth = imgWidth;
	    }

	    public void setSubImgBottom(String subImgBottom) {
	        this.subImgBottom = subImgBottom;
	    }

	    public void setSubImgLeft(String subImgLeft) {
	        this.subImgLeft = subImgLeft;
	    }

	    public void setSubImgRight(String subImgRight) {
	        this.subImgRight = subImgRight;
	    }

	    public void setSubImgTop(String subImgTop) {
	        this.subImgTop = subImgTop;
	    }

}
