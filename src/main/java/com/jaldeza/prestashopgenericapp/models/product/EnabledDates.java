package com.jaldeza.prestashopgenericapp.models.product;

import java.io.Serializable;

/**
 * Bookable date range of a booking product; the dates are yyyy-MM-dd.
 */
public class EnabledDates implements Serializable {

    private String from_date;
    private String to_date;

    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }
}
