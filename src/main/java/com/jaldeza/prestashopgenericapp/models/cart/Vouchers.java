package com.jaldeza.prestashopgenericapp.models.cart;

import java.io.Serializable;

/**
 * One voucher applied to the cart (label and formatted amount).
 */
public class Vouchers implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
