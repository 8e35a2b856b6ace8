package com.mitalin.nearby.bean;

/**
 * Holds only a seq, readable but not settable here.
 */
public class UploadBookBean {
    private String seq;

    public String getSeq() {
        return seq;
    }
}
