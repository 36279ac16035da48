package com.jaldeza.prestashopgenericapp.models.cart;

import java.io.Serializable;

/**
 * One total line of the cart (label and formatted amount).
 */
public class Total implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
