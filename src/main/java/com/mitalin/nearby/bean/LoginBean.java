package com.mitalin.nearby.bean;

/**
 * Read-only login response with username, seq, token and gender; RegisterBean extends it, so
 * registration responses share these four getters.
 */
public class LoginBean {
    private String username;
    private String seq;
    private String token;
    private String gender;

    public String getUsername() {
        return username;
    }

    public String getSeq() {
        return seq;
    }

    public String getToken() {
        return token;
    }

    public String getGender() {
        return gender;
    }
}
