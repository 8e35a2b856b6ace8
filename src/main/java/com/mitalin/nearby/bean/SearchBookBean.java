package com.mitalin.nearby.bean;

/**
 * Read-only search hit: seq, name, author, the user's seq and username, and a distance as a double
 * that reads 0.0 when never assigned.
 */
public class SearchBookBean {
    private String seq;
    private String name;
    private String author;
    private String userSeq;
    private String username;
    private double distance;

    public String getSeq() {
        return seq;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public String getUsername() {
        return username;
    }

    public double getDistance() {
        return distance;
    }
}
