/*
 * Declares initData, a no-argument hook that an implementing class runs.
 */
package com.mitalin.nearby.myinterface;

public interface InitData {
    void initData();
}
