package com.jaldeza.prestashopgenericapp.models.product;

/**
 * One feature of a product, as name and value.
 */
public class Product_info {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
