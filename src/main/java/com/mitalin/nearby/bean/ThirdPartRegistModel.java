package com.mitalin.nearby.bean;

/**
 * Request body with username, gender, type and openId, set in that constructor order; no getters
 * exist.
 */
public class ThirdPartRegistModel {
    private String username;
    private String gender;
    private String type;
    private String openId;

    public ThirdPartRegistModel(String username, String gender, String type, String openId) {
        this.username = username;
        this.gender = gender;
        this.type = type;
        this.openId = openId;
    }
}
