/*
 * Serializable so that WishlistItemFragment can receive it through getSerializable("productInfo").
 * Every field is read as text.
 */
package com.jaldeza.prestashopgenericapp.models.Wishlist;

import java.io.Serializable;

/**
 * One product of the wishlist (the list-product fields that WishlistItemFragment shows).
 */
public class Wishlist_products implements Serializable {

    /**
     * product_id and id_product_attribute both go to the removal and to the add-to-cart request.
     */
    private String product_id;
    private String id_product_attribute;
    private String name;
    /**
     * A null or blank src loads no image.
     */
    private String src;
    private String price;
    /**
     * A null or blank value means no discount, and price is shown instead.
     */
    private String discount_price;

    public String getProduct_id() {
        return product_id;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_price() {
        return discount_price;
    }
}
