package com.mitalin.nearby.bean;

/**
 * One message: its seq, content, creation time, and the seq and name on both the from and the to
 * side, each with a getter and a setter. Times are Strings; SystemMessageAdapter shows content and
 * formats createTime with MyCommentUtils.StrToTimeSecond. MessageListBean and MyMessageStateModel
 * each hold one MessageBean.
 */
public class MessageBean {
    private String seq;
    private String content;
    private String createTime;
    private String fromSeq;
    private String fromName;
    private String toSeq;
    private String toName;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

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

    public String getFromSeq() {
        return fromSeq;
    }

    public void setFromSeq(String fromSeq) {
        this.fromSeq = fromSeq;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToSeq() {
        return toSeq;
    }

    public void setToSeq(String toSeq) {
        this.toSeq = toSeq;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
