/*
 * Holds a single userContract string behind a plain getter and setter, with no validation.
 */
package com.mitalin.nearby.bean;

public class UserAgreementBean {
    private String userContract;

    public String getUserContract() {
        return userContract;
    }

    public void setUserContract(String userContract) {
        this.userContract = userContract;
    }
}
