/*
 * Generic response wrapper holding a code, a message and a payload of type T; only getters exist.
 */
package com.mitalin.nearby.bean;

public class BaseBean<T> {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
