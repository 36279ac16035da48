/*
 * A callback that passes back a single string result.
 */
package com.jaldeza.prestashopgenericapp.callbacks;

public interface StringCallback {
    void onResult(String resut);
}
