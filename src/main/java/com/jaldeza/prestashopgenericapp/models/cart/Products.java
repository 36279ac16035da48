/*
 * One cart line parsed from the cart reply: ids of the product, the combination and the
 * customization field, display texts, quantity, gift marker, customized values and stock. It is
 * Serializable so that lines can be put in a Bundle. This works only when every Customizable_items
 * element is Serializable too.
 */
package com.jaldeza.prestashopgenericapp.models.cart;

import com.jaldeza.prestashopgenericapp.models.product.Customizable_items;

import java.io.Serializable;

/**
 * One line of the cart.
 */
public class Products implements Serializable {

    private String product_id;
    private String id_product_attribute;
    private String id_customization_field;
    private String name;
    private String src;
    private String price;
    private String quantity;
    private String is_gift_product;
    private Customizable_items[] customizable_items;
    /**
     * The only primitive field, so a missing key leaves false rather than null.
     */
    private boolean stock;

    public String getProduct_id() {
        return product_id;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getId_customization_field() {
        return id_customization_field;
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

    public String getQuantity() {
        return quantity;
    }

    public String getIs_gift_product() {
        return is_gift_product;
    }

    public Customizable_items[] getCustomizable_items() {
        return customizable_items;
    }

    public boolean getStock() {
        return stock;
    }
}
