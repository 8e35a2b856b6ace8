/*
 * Generic response wrapper that holds a code, a message, a list payload of type T and an extra
 * string. Callers fill it through the full constructor or the setters and read it back through the
 * matching getters.
 */
package com.mitalin.nearby.bean;

import java.util.ArrayList;

public class BaseListBean<T> {
    private String code;
    private String message;
    private ArrayList<T> data;
    private String extraData;

    public BaseListBean() {
    }

    public BaseListBean(String code, String message, ArrayList<T> data, String extraData) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.extraData = extraData;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the data field, which holds the list payload even though the accessor is named
     * arrayList.
     */
    public ArrayList<T> getArrayList() {
        return data;
    }

    public void setArrayList(ArrayList<T> arrayList) {
        this.data = arrayList;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
