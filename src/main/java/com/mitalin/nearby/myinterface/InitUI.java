/*
 * Declares initUI, a no-argument hook that an implementing class runs.
 */
package com.mitalin.nearby.myinterface;

public interface InitUI {
    void initUI();
}
