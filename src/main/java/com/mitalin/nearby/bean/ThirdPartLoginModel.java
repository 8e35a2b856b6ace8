package com.mitalin.nearby.bean;

/**
 * Request body with a type and an openId, fixed by the constructor.
 */
public class ThirdPartLoginModel {
    private String type;
    private String openId;

    public ThirdPartLoginModel(String type, String openId) {
        this.type = type;
        this.openId = openId;
    }
}
