package com.jaldeza.prestashopgenericapp.classes;

/**
 * Plain holder of a line item's label, code, description and quantity.
 */
public class Item {

    public String label, code, description;
    public int quantity;

    /**
     * Fields are assigned through their setters; no value is checked, so nulls and any quantity
     * are kept as given.
     */
    public Item(String label, String code, String description, int quantity) {
        setLabel(label);
        setCode(code);
        setQuantity(quantity);
        setDescription(description);
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
