package com.mitalin.nearby.bean;

/**
 * Holds one book's seq inside NearByUserBean's book list.
 */
public class NearByUserBookBean {
    private String seq;

    public String getSeq() {
        return seq;
    }
}
