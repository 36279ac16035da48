/*
 * Parses the currencies block. SerializedName maps the snake_case default keys to camelCase
 * fields.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * "currencies" block of the home response: the shop currencies and the default one.
 */
public class Currencies {

    /**
     * This field has no annotation, so it is read from the nested key of the same name, which
     * gives the path currencies.currencies.
     */
    private ArrayList<Currency> currencies;
    @SerializedName(value = "default_currency_id")
    private String defaultCurrencyId;
    @SerializedName(value = "default_currency_code")
    private String defaultCurrencyCode;

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    public String getDefaultCurrencyId() {
        return defaultCurrencyId;
    }

    public String getDefaultCurrencyCode() {
        return defaultCurrencyCode;
    }
}
