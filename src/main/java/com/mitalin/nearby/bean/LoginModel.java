package com.mitalin.nearby.bean;

/**
 * Login request body with username and password, fixed by the constructor.
 */
public class LoginModel {
    private String username;
    private String password;

    public LoginModel(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
