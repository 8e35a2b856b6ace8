package com.mitalin.nearby.bean;

/**
 * Request body holding a comment and an integer rate, set through setters only.
 */
public class ChangeBookInformationModel {
    private String comment;
    private int rate;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
