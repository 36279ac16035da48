package com.jaldeza.prestashopgenericapp.models.product;

/**
 * One combination of a product. combination_code is the ids of the selected option values joined
 * by "_" in the order of the options.
 */
public class Combinations {

    private String combination_code;
    private String id_product_attribute;
    private String price;
    private String quantity;
    private String minimal_quantity;

    public String getCombination_code() {
        return combination_code;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }
}
