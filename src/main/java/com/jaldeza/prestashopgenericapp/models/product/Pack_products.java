package com.jaldeza.prestashopgenericapp.models.product;

/**
 * "pack_products" block of a product.
 */
public class Pack_products {

    private Pack_items[] pack_items;

    public Pack_items[] getPack_items() {
        return pack_items;
    }
}
