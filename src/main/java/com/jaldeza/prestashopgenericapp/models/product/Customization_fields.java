/*
 * Wraps the customizable_items array; the getter returns null while nothing has filled it.
 */
package com.jaldeza.prestashopgenericapp.models.product;

/**
 * "customization_fields" block of a product.
 */
public class Customization_fields {

    private Customizable_items[] customizable_items;

    public Customizable_items[] getCustomizable_items() {
        return customizable_items;
    }
}
