/*
 * Carries the bill details for a pay code: merchant name, original, discount and payable amounts,
 * a discount message, QR number, a response message and a sign value. It is not serializable and
 * extends nothing, and every amount stays a string, so any arithmetic or formatting falls to the
 * caller.
 */
package com.melvitix.iap.bean;

public class PayCodeBill {

    private String DiscountAmount;

    private String DiscountMessage;

    private String MerchantName;

    /**
     * OldAmount, DiscountAmount and PayAmount are stored independently; this class does not relate
     * the payable figure to the other two.
     */
    private String OldAmount;

    private String PayAmount;

    private String QrNo;

    private String RespMsg;

    private String TransNoticeSign;

    public String getDiscountAmount() {
        return this.DiscountAmount;
    }

    public String getDiscountMessage() {
        return this.DiscountMessage;
    }

    public String getMerchantName() {
        return this.MerchantName;
    }

    public String getOldAmount() {
        return this.OldAmount;
    }

    public String getPayAmount() {
        return this.PayAmount;
    }

    public String getQrNo() {
        return this.QrNo;
    }

    public String getRespMsg() {
        return this.RespMsg;
    }

    public String getTransNoticeSign() {
        return this.TransNoticeSign;
    }

    /**
     * Each setter parameter has the same name as its field and shadows it, so the this. prefix is
     * what makes the assignment reach the field.
     */
    public void setDiscountAmount(String DiscountAmount) {
        this.DiscountAmount = DiscountAmount;
    }

    public void setDiscountMessage(String DiscountMessage) {
        this.DiscountMessage = DiscountMessage;
    }

    public void setMerchantName(String MerchantName) {
        this.MerchantName = MerchantName;
    }

    public void setOldAmount(String OldAmount) {
        this.OldAmount = OldAmount;
    }

    public void setPayAmount(String PayAmount) {
        this.PayAmount = PayAmount;
    }

    public void setQrNo(String QrNo) {
        this.QrNo = QrNo;
    }

    public void setRespMsg(String RespMsg) {
        this.RespMsg = RespMsg;
    }

    public void setTransNoticeSign(String TransNoticeSign) {
        this.TransNoticeSign = TransNoticeSign;
    }

}
