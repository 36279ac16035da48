package com.jaldeza.prestashopgenericapp.models.product;

import java.io.Serializable;

/**
 * One "seller_info" entry of a product (marketplace).
 */
public class Seller_details implements Serializable {

    private String seller_id;

    public String getSeller_id() {
        return seller_id;
    }
}
