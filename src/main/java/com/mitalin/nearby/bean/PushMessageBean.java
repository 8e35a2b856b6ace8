package com.mitalin.nearby.bean;

import java.io.Serializable;

/**
 * Read-only push message with fromSeq, fromName and content; implementing Serializable lets it be
 * passed wherever serialized objects are required.
 */
public class PushMessageBean implements Serializable {
    private String fromSeq;
    private String fromName;
    private String content;

    public String getFromSeq() {
        return fromSeq;
    }

    public String getFromName() {
        return fromName;
    }

    public String getContent() {
        return content;
    }
}
