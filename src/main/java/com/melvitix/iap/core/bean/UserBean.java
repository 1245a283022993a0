/*
 * Serializable holder of a signed-in user's profile strings. Besides a getter and setter for each
 * field, a second set of accessors stores other server values in the same fields. The two names
 * for one field therefore share one value, and whichever setter ran last decides what both getters
 * return.
 */
package com.melvitix.iap.core.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserBean implements Serializable {
    /**
     * Shared with setUserAvatar, so getToken returns whichever of the two was set last.
     */
    private String token;
    private String userName;
    private String userId;
    private String sex;
    private String nickName;
    private String email;
    private String city;
    private String department;
    private String position;
    private String phone;
    private String avatarUrl;
    private String birthday;
    private String idCard;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDepartment() {
        return department;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getUserName() {
        return userName;
    }

    /*
     * Server fields of the login answer, kept in the fields above the way LoginActivity stores
     * them: Mobile = sex, UserType = phone, IdCode = city, UserStatus = department,
     * PayPinFlag = position, UserAvatar = token, Affiliation = email, FingerOnOff = birthday,
     * FirstLogin = idCard, IdType = userName, SignOnOff = avatarUrl.
     */
    public String getMobile() {
        return sex;
    }

    public void setMobile(String mobile) {
        this.sex = mobile;
    }

    /**
     * getPhone and getUserType return the same string, because both read phone.
     */
    public String getUserType() {
        return phone;
    }

    public void setUserType(String userType) {
        this.phone = userType;
    }

    /**
     * After setIdCode, getCity returns the id code.
     */
    public String getIdCode() {
        return city;
    }

    public void setIdCode(String idCode) {
        this.city = idCode;
    }

    /**
     * getDepartment and getUserStatus read the same field.
     */
    public String getUserStatus() {
        return department;
    }

    public void setUserStatus(String userStatus) {
        this.department = userStatus;
    }

    /**
     * getPosition returns this flag once setPayPinFlag has run.
     */
    public String getPayPinFlag() {
        return position;
    }

    public void setPayPinFlag(String payPinFlag) {
        this.position = payPinFlag;
    }

    /**
     * Writes token, so it replaces any token set earlier, and getToken then returns the avatar
     * value.
     */
    public void setUserAvatar(String userAvatar) {
        this.token = userAvatar;
    }

    /**
     * Replaces email, which is readable only through the plain fields.
     */
    public void setAffiliation(String affiliation) {
        this.email = affiliation;
    }

    public void setFingerOnOff(String fingerOnOff) {
        this.birthday = fingerOnOff;
    }

    /**
     * Replaces idCard, so a value from setIdCard is lost.
     */
    public void setFirstLogin(String firstLogin) {
        this.idCard = firstLogin;
    }

    /**
     * Replaces userName, so getUserName returns the id type after this call.
     */
    public void setIdType(String idType) {
        this.userName = idType;
    }

    /**
     * Replaces avatarUrl, so a value from setAvatarUrl is lost.
     */
    public void setSignOnOff(String signOnOff) {
        this.avatarUrl = signOnOff;
    }
}
