/*
 * Read-only seller card made of six Strings with no setters. rating and is_write_review_enabled
 * stay text, so callers parse or compare them themselves. Serializable works because every field
 * is a String.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import java.io.Serializable;

/**
 * One "seller_info" entry of a product (marketplace); the appGetSellers list has the same
 * entries.
 */
public class Seller_details implements Serializable {

    private String seller_id;
    private String name;
    private String address;
    private String rating;
    private String logo;
    private String is_write_review_enabled;

    public String getSeller_id() {
        return seller_id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRating() {
        return rating;
    }

    public String getLogo() {
        return logo;
    }

    public String getIs_write_review_enabled() {
        return is_write_review_enabled;
    }
}
