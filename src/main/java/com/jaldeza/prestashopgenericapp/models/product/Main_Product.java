package com.jaldeza.prestashopgenericapp.models.product;

/**
 * Root of the product details response.
 */
public class Main_Product {

    private Product product;

    public Product getProduct() {
        return product;
    }
}
