/*
 * A callback with one method for open and one for close.
 */
package com.jaldeza.prestashopgenericapp.callbacks;

public interface OpenCloseListener {
    void onOpen();
    void onClose();
}
