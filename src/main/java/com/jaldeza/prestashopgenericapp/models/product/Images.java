package com.jaldeza.prestashopgenericapp.models.product;

/**
 * One image of a product.
 */
public class Images {

    private String src;

    public String getSrc() {
        return src;
    }
}
