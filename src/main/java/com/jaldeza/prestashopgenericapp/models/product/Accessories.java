/*
 * Wraps the accessories_items array; each entry is a models.home.Products tile.
 */
package com.jaldeza.prestashopgenericapp.models.product;

/**
 * "accessories" block of a product.
 */
public class Accessories {

    private Accessories_items[] accessories_items;

    public Accessories_items[] getAccessories_items() {
        return accessories_items;
    }
}
