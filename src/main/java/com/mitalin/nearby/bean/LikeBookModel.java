/*
 * Carries a single userBookSeq string, read and written through its getter and setter.
 */
package com.mitalin.nearby.bean;

public class LikeBookModel {
    private String userBookSeq;

    public String getUserBookSeq() {
        return userBookSeq;
    }

    public void setUserBookSeq(String userBookSeq) {
        this.userBookSeq = userBookSeq;
    }
}
