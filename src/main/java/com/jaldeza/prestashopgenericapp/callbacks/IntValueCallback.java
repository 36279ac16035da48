/*
 * A callback that passes back a single integer count.
 */
package com.jaldeza.prestashopgenericapp.callbacks;

public interface IntValueCallback {
    void onCount(int counter);
}
