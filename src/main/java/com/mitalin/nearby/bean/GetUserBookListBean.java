package com.mitalin.nearby.bean;

/**
 * Holds a single seq value with a getter and a setter.
 */
public class GetUserBookListBean {
    private String seq;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
