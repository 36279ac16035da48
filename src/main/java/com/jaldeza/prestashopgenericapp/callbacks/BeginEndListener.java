/*
 * A callback for the start and end of some operation.
 */
package com.jaldeza.prestashopgenericapp.callbacks;

public interface BeginEndListener {

    void onBegin();

    void onEnd();
}
