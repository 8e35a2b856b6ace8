package com.mitalin.nearby.bean;

/**
 * Read-only lookup result with name, author and yzBookSeq; no setters exist.
 */
public class IsbnBean {
    private String name;
    private String author;
    private String yzBookSeq;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getYzBookSeq() {
        return yzBookSeq;
    }
}
