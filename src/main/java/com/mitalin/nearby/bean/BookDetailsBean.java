package com.mitalin.nearby.bean;

/**
 * Read-only details of one book entry: name, author, integer rate, creation time, the uploading
 * user's seq, username, comment, like flag and like count. isLike and createTime are kept as
 * Strings, so any interpretation is left to callers. Nothing in this class assigns the fields.
 */
public class BookDetailsBean {
    private String name;
    private String author;
    private int rate;
    private String createTime;
    private String uploadUserSeq;
    private String username;
    private String comment;
    private String isLike;
    private int likeCount;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getRate() {
        return rate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUploadUserSeq() {
        return uploadUserSeq;
    }

    public String getUsername() {
        return username;
    }

    public String getComment() {
        return comment;
    }

    public String getIsLike() {
        return isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
