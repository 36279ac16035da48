package com.jaldeza.prestashopgenericapp.models.order_history;

/**
 * Root of the orders response of My Account.
 */
public class Main_Order_History {

    private Personal_info personal_info;
    private Order_history[] order_history;

    public Personal_info getPersonal_info() {
        return personal_info;
    }

    public Order_history[] getOrder_history() {
        return order_history;
    }
}
