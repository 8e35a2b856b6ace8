/*
 * Holds a custom permission name as a string constant.
 */
package com.mitalin.nearby;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mitalin.nearby.permission.JPUSH_MESSAGE";
        }
}
