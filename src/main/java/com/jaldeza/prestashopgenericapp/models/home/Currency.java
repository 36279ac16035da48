/*
 * Holds one shop currency's id, code and display name, each parsed as a string.
 */
package com.jaldeza.prestashopgenericapp.models.home;

/**
 * One entry of the home response "currencies.currencies" list.
 */
public class Currency {

    private String id_currency;
    private String currency_code;
    private String name;

    public String getId_currency() {
        return id_currency;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getName() {
        return name;
    }
}
