/*
 * Declares getLayoutId, returning an int layout id for the implementing class.
 */
package com.mitalin.nearby.myinterface;

public interface InitLayout {
    int getLayoutId();
}
