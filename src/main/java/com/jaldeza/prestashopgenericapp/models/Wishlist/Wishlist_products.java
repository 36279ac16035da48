package com.jaldeza.prestashopgenericapp.models.Wishlist;

import java.io.Serializable;

/**
 * One product of the wishlist.
 */
public class Wishlist_products implements Serializable {

    private String product_id;
    private String id_product_attribute;

    public String getProduct_id() {
        return product_id;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }
}
