package com.mitalin.nearby.bean;

/**
 * Read-only search hit with seq, username and gender, all Strings.
 */
public class SearchUserBean {
    private String seq;
    private String username;
    private String gender;

    public String getSeq() {
        return seq;
    }

    public String getUsername() {
        return username;
    }

    public String getGender() {
        return gender;
    }
}
