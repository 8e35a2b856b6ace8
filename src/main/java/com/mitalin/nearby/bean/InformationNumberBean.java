package com.mitalin.nearby.bean;

/**
 * Associates a seq with an integer number, both readable and writable; the number is 0 until set.
 */
public class InformationNumberBean {
    private int id;
    private String seq;
    private int number;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
