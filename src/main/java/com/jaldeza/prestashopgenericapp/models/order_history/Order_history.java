/*
 * Read-only summary of one order. Every value, total and date_added included, is a String as
 * received, so callers parse or format it themselves. Serializable works because every field is a
 * String.
 */
package com.jaldeza.prestashopgenericapp.models.order_history;

import java.io.Serializable;

/**
 * One order of the customer.
 */
public class Order_history implements Serializable {

    private String order_id;
    private String order_reference;
    private String date_added;
    private String status;
    private String total;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_reference() {
        return order_reference;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }
}
