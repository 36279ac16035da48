package com.jaldeza.prestashopgenericapp.models.product;

/**
 * One price rule of a booking product.
 */
public class PriceRule {

    private String name;
    private String message;

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
