/*
 * The address array plus default_address, a separate String. Nothing in this class links that
 * String to any entry of the array.
 */
package com.jaldeza.prestashopgenericapp.models.shipping_address;

/**
 * Root of the customer addresses response.
 */
public class Main_Shipping_Address {

    private String default_address;
    private Shipping_address[] shipping_address;

    public String getDefault_address() {
        return default_address;
    }

    public Shipping_address[] getShipping_address() {
        return shipping_address;
    }
}
