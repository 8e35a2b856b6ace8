package com.mitalin.nearby.bean;

/**
 * Read-only pair of a code and its text; nothing here assigns them.
 */
public class DictionaryBean {
    private String code;
    private String text;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
