/*
 * Carries one pushUserId string, which MyCommentUtils.SetPushInformation serializes into a request
 * body.
 */
package com.mitalin.nearby.bean;

public class PushInformationModel {
    private String pushUserId;

    public String getPushUserId() {
        return pushUserId;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }
}
