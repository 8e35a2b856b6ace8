package com.mitalin.nearby.bean;

import java.util.ArrayList;

/**
 * Read-only entry for a nearby user: seq, name, distance as a double, book count as a String,
 * gender and a list of NearByUserBookBean. getBookList returns the stored list itself, so changes
 * to it alter this bean.
 */
public class NearByUserBean {
    private String userSeq;
    private String userName;
    private double distance;
    private String bookCount;
    private String gender;
    private ArrayList<NearByUserBookBean> bookList;

    public String getUserSeq() {
        return userSeq;
    }

    public String getUserName() {
        return userName;
    }

    public double getDistance() {
        return distance;
    }

    public String getBookCount() {
        return bookCount;
    }

    public String getGender() {
        return gender;
    }

    public ArrayList<NearByUserBookBean> getBookList() {
        return bookList;
    }
}
