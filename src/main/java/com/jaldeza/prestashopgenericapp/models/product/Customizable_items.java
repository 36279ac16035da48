/*
 * Read-only customization field. required is a String flag, so callers compare it with "1" instead
 * of testing a boolean. Serializable works because every field is a String.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import java.io.Serializable;

/**
 * One customization field of a product. required is "0" or "1".
 */
public class Customizable_items implements Serializable {

    private String id_customization_field;
    private String required;
    private String type;

    public String getId_customization_field() {
        return id_customization_field;
    }

    public String getRequired() {
        return required;
    }

    public String getType() {
        return type;
    }
}
