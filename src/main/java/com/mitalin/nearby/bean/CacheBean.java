package com.mitalin.nearby.bean;

/**
 * Pairs a url with cached content; only content can be read, and the no-argument constructor
 * leaves every field unset.
 */
public class CacheBean {
    private int id;
    private String url;
    private String content;

    public CacheBean() {
    }

    public CacheBean(String url, String content) {
        this.url = url;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
