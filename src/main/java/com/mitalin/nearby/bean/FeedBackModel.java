package com.mitalin.nearby.bean;

/**
 * Request body with one feedback text, written by its setter only.
 */
public class FeedBackModel {
    private String feedback;

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
