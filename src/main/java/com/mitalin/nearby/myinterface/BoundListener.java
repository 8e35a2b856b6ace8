/*
 * Declares boundListener, a no-argument hook that an implementing class runs.
 */
package com.mitalin.nearby.myinterface;

public interface BoundListener {
    void boundListener();
}
