package com.mitalin.nearby.bean;

/**
 * Request body with phone, verification and password, all fixed at construction; no getters exist.
 */
public class ForgetPassModel {
    private String phone;
    private String verification;
    private String password;

    public ForgetPassModel(String phone, String verification, String password) {
        this.phone = phone;
        this.verification = verification;
        this.password = password;
    }
}
