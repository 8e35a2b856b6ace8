/*
 * Checks mobile numbers: 13800040001 passes, while 12800040001 fails on its second digit.
 */
package com.mitalin.nearby.commonutils;

public class MyUtils {
    /**
     * 大陆手机号：1 开头 11 位
     */
    public static boolean isMobileNo(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
