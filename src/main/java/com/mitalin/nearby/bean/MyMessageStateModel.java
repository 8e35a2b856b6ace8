package com.mitalin.nearby.bean;

/**
 * Pairs a MessageBean with an integer state, both changeable; state is 0 until set.
 */
public class MyMessageStateModel {
    private int state;
    private MessageBean messageBean;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }

    public void setMessageBean(MessageBean messageBean) {
        this.messageBean = messageBean;
    }
}
