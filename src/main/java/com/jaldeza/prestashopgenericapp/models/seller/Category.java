package com.jaldeza.prestashopgenericapp.models.seller;

/**
 * One category of the seller product filter.
 */
public class Category {

    private String id_category;
    private String name;

    public String getId_category() {
        return id_category;
    }

    public String getName() {
        return name;
    }
}
