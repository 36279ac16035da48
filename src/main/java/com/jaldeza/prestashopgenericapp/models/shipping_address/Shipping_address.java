/*
 * Read-only customer address made of ten Strings with no setters. id_shipping_address is the
 * entry's id, and the other nine fields form the postal and contact details. Serializable works
 * because every field is a String, so Java serialization can write the whole object.
 */
package com.jaldeza.prestashopgenericapp.models.shipping_address;

import java.io.Serializable;

/**
 * One address of the customer.
 */
public class Shipping_address implements Serializable {

    private String id_shipping_address;
    private String firstname;
    private String lastname;
    private String mobile_no;
    private String address1;
    private String address2;
    private String city;
    private String postcode;
    private String state;
    private String country;

    public String getId_shipping_address() {
        return id_shipping_address;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }
}
