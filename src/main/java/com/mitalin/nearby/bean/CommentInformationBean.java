package com.mitalin.nearby.bean;

/**
 * One comment entry: content, creation time, gender, userBookSeq, username and userSeq. gender and
 * userBookSeq have only setters, so they can be written but not read here, while content,
 * createTime, username and userSeq have both getters and setters. The creation time is a String,
 * so formatting it is left to callers.
 */
public class CommentInformationBean {
    private String content;
    private String createTime;
    private String gender;
    private String userBookSeq;
    private String username;
    private String userSeq;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUserBookSeq(String userBookSeq) {
        this.userBookSeq = userBookSeq;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserSeq() {
        return userSeq;
    }

    public void setUserSeq(String userSeq) {
        this.userSeq = userSeq;
    }
}
