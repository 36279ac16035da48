/*
 * A callback with one method for show and one for hide.
 */
package com.jaldeza.prestashopgenericapp.callbacks;

public interface ShowHideListener {

    void onShow();

    void onHide();
}
