package com.mitalin.nearby.bean;

/**
 * Request body with a toSeq and content, set through setters only.
 */
public class MessageModel {
    private String toSeq;
    private String content;

    public void setToSeq(String toSeq) {
        this.toSeq = toSeq;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
