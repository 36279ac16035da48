package com.jaldeza.prestashopgenericapp.models.product;

/**
 * One product of a pack.
 */
public class Pack_items {

    private String id;
    private String name;
    private String src;
    private String price;
    private String discount_price;
    private String discount_percentage;
    private String is_in_wishlist;

    public String getId() {
        return id;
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

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }
}
