package com.mitalin.nearby.bean;

/**
 * Request body with username, birthday, gender and industry, all fixed by the constructor and
 * never read back inside this class.
 */
public class ChangeUserInformationModel {
    private String username;
    private String birthday;
    private String gender;
    private String industry;

    public ChangeUserInformationModel(String username, String birthday, String gender, String industry) {
        this.username = username;
        this.birthday = birthday;
        this.gender = gender;
        this.industry = industry;
    }
}
