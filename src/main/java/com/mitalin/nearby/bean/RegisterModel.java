package com.mitalin.nearby.bean;

/**
 * Request body with nickname, sex, phone, password and verification, set once in the constructor
 * in that argument order and never read inside the class.
 */
public class RegisterModel {
    private String nickname;
    private String sex;
    private String phone;
    private String password;
    private String verification;

    public RegisterModel(String nickname, String sex, String phone, String password, String verification) {
        this.nickname = nickname;
        this.sex = sex;
        this.phone = phone;
        this.password = password;
        this.verification = verification;
    }
}
