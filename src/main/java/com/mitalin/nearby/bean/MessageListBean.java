package com.mitalin.nearby.bean;

/**
 * One list entry: friendseq, friendname, an integer number and a MessageBean, all changeable
 * through setters. The MessageBean is stored by reference, so changes made through it are visible
 * from every holder of the same object.
 */
public class MessageListBean {
    private String friendseq;
    private String friendname;
    private int number;
    private MessageBean messageBean;

    public String getFriendseq() {
        return friendseq;
    }

    public void setFriendseq(String friendseq) {
        this.friendseq = friendseq;
    }

    public String getFriendname() {
        return friendname;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(MessageBean messageBean) {
        this.messageBean = messageBean;
    }
}
