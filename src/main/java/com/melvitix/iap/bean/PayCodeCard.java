/*
 * Describes one card for a pay code: mode, number, state, type and a pay sequence, each a string
 * set and read without checks. ScanCodeBill.CardListBean holds the same fields except CardState.
 */
package com.melvitix.iap.bean;

public class PayCodeCard {

    private String CardMode;

    private String CardNo;

    private String CardState;

    private String CardType;

    private String PaySequence;

    public String getCardMode() {
        return this.CardMode;
    }

    public String getCardNo() {
        return this.CardNo;
    }

    public String getCardState() {
        return this.CardState;
    }

    public String getCardType() {
        return this.CardType;
    }

    public String getPaySequence() {
        return this.PaySequence;
    }

    /**
     * The parameter shadows the field of the same name, which is why the assignment goes through
     * this.
     */
    public void setCardMode(String CardMode) {
        this.CardMode = CardMode;
    }

    public void setCardNo(String CardNo) {
        this.CardNo = CardNo;
    }

    public void setCardState(String CardState) {
        this.CardState = CardState;
    }

    public void setCardType(String CardType) {
        this.CardType = CardType;
    }

    public void setPaySequence(String PaySequence) {
        this.PaySequence = PaySequence;
    }

}
