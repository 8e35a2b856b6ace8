/*
 * Read-only holder for a user's name, gender, birthday and industry as strings; no code here
 * assigns the fields, so each getter returns null until something sets them.
 */
package com.mitalin.nearby.bean;

public class UserInformationBean {
    private String username;
    private String gender;
    private String birthday;
    private String industry;

    public String getUsername() {
        return username;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getIndustry() {
        return industry;
    }
}
