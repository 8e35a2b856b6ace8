package com.mitalin.nearby.bean;

/**
 * Request body carrying just the comment content, written by its single setter.
 */
public class CommentModel {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
