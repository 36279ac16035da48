/*
 * Read-only sort choice made of four Strings: a label, an order_by_label, and the order_by and
 * order_way pair that together name one ordering.
 */
package com.jaldeza.prestashopgenericapp.models.seller;

/**
 * One sort choice of the seller product filter.
 */
public class Sort {

    private String label;
    private String order_by_label;
    private String order_by;
    private String order_way;

    public String getLabel() {
        return label;
    }

    public String getOrder_by_label() {
        return order_by_label;
    }

    public String getOrder_by() {
        return order_by;
    }

    public String getOrder_way() {
        return order_way;
    }
}
