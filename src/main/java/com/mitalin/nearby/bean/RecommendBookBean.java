package com.mitalin.nearby.bean;

/**
 * Read-only entry with a book seq plus the seq and username of its user.
 */
public class RecommendBookBean {
    private String seq;
    private String userSeq;
    private String username;

    public String getSeq() {
        return seq;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public String getUsername() {
        return username;
    }
}
