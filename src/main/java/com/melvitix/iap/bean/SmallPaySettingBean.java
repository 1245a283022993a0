/*
 * Holds FreePayAmt and FreePayFlag together with merchant id and sequence, transaction code, and
 * response code, message and signature. It extends BaseBean but does not implement Serializable
 * itself, and every value remains a string.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

public class SmallPaySettingBean extends BaseBean {

    /**
     * FreePayAmt and FreePayFlag are separate strings; nothing here ties one to the other, so each
     * is read independently.
     */
    private String FreePayAmt;

    private String FreePayFlag;

    private String MerchantId;

    private String MerchantSeq;

    private String RespCode;

    private String RespMsg;

    private String RespSignature;

    private String TransCode;

    public String getFreePayAmt() {
        return this.FreePayAmt;
    }

    public String getFreePayFlag() {
        return this.FreePayFlag;
    }

    public String getMerchantId() {
        return this.MerchantId;
    }

    public String getMerchantSeq() {
        return this.MerchantSeq;
    }

    public String getRespCode() {
        return this.RespCode;
    }

    public String getRespMsg() {
        return this.RespMsg;
    }

    public String getRespSignature() {
        return this.RespSignature;
    }

    public String getTransCode() {
        return this.TransCode;
    }

    /**
     * Parameters reuse the capitalised field names and shadow them, which is why the assignments
     * go through this.
     */
    public void setFreePayAmt(String FreePayAmt) {
        this.FreePayAmt = FreePayAmt;
    }

    public void setFreePayFlag(String FreePayFlag) {
        this.FreePayFlag = FreePayFlag;
    }

    public void setMerchantId(String MerchantId) {
        this.MerchantId = MerchantId;
    }

    public void setMerchantSeq(String MerchantSeq) {
        this.MerchantSeq = MerchantSeq;
    }

    public void setRespCode(String RespCode) {
        this.RespCode = RespCode;
    }

    public void setRespMsg(String RespMsg) {
        this.RespMsg = RespMsg;
    }

    public void setRespSignature(String RespSignature) {
        this.RespSignature = RespSignature;
    }

    public void setTransCode(String TransCode) {
        this.TransCode = TransCode;
    }

}
