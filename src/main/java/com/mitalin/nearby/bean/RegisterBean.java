package com.mitalin.nearby.bean;

/**
 * 注册返回，与登录返回相同
 */
public class RegisterBean extends LoginBean {
}
