package com.jaldeza.prestashopgenericapp.models.home;

/**
 * Product list block ("fproducts") of the home, category and image-search responses.
 */
public class Fproducts {

    private String title;
    private Products[] products;

    public String getTitle() {
        return title;
    }

    public Products[] getProducts() {
        return products;
    }
}
