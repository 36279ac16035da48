/*
 * A callback that passes back a single integer index.
 */
package com.jaldeza.prestashopgenericapp.callbacks;

public interface IntValueListener {
    void onIndex(int index);
}
