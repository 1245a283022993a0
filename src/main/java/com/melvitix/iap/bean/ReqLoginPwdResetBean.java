/*
 * Gathers the inputs of a login-password reset request: account PIN, ID code, mobile number, user
 * type and verification code. It is serializable, and each value is a string kept exactly as set,
 * with no validation or trimming.
 */
package com.melvitix.iap.bean;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID the runtime derives one from the class shape, so adding or
 * removing members changes it and stops earlier serialized copies from being read.
 */
public class ReqLoginPwdResetBean implements Serializable
{
    private String accPIN;

    private String idCode;

    private String mobile;

    private String userType;

    private String verificationCode;

    public String getAccPIN()
    {
        return this.accPIN;
    }

    public String getIdCode()
    {
        return this.idCode;
    }

    public String getMobile()
    {
        return this.mobile;
    }

    public String getUserType()
    {
        return this.userType;
    }

    public String getVerificationCode()
    {
        return this.verificationCode;
    }

    public void setAccPIN(String accPIN)
    {
        this.accPIN = accPIN;
    }

    public void setIdCode(String idCode)
    {
        this.idCode = idCode;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public void setUserType(String userType)
    {
        this.userType = userType;
    }

    public void setVerificationCode(String verificationCode)
    {
        this.verificationCode = verificationCode;
    }

}
