package com.jaldeza.prestashopgenericapp.classes;

// Generic callback that receives any number of result values.
public interface Callback2 {


    /**
     * The number, order and types of the values are set by each caller; implementations must cast
     * them.
     */
    void onResult(Object... object);

}
