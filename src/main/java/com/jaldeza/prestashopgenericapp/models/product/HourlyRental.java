/*
 * Holds hourly rental booking settings parsed by Gson: enabled dates, a facility HTML block, and
 * flags for the quantity field, add-to-cart and time field. Serializable lets instances be written
 * with Java serialization.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HourlyRental implements Serializable {

    @SerializedName("enabled_dates")
    private EnabledDates enabled_dates;

    @SerializedName("facility_html")
    private String facility_html;

    /**
     * Among the booking classes here, only this one carries hide_quantity_field; as an int it
     * reads 0 when the key is absent.
     */
    @SerializedName("hide_quantity_field")
    private int hide_quantity_field;

    @SerializedName("is_add_to_cart_enabled")
    private int is_add_to_cart_enabled;

    @SerializedName("is_facility_html")
    private int is_facility_html;

    /**
     * DailyRental and Appointment read is_time_field as an int, but this class keeps it as a
     * String. Checks here therefore compare text, and a missing key gives null rather than 0.
     */
    @SerializedName("is_time_field")
    private String is_time_field;

    public EnabledDates getEnabled_dates() {
        return enabled_dates;
    }

    public String getFacility_html() {
        return facility_html;
    }

    public int getHide_quantity_field() {
        return hide_quantity_field;
    }

    public int getIs_add_to_cart_enabled() {
        return is_add_to_cart_enabled;
    }

    public int getIs_facility_html() {
        return is_facility_html;
    }

    public String getIs_time_field() {
        return is_time_field;
    }

    public void setEnabled_dates(EnabledDates enabled_dates) {
        this.enabled_dates = enabled_dates;
    }

    public void setFacility_html(String facility_html) {
        this.facility_html = facility_html;
    }

    public void setHide_quantity_field(int hide_quantity_field) {
        this.hide_quantity_field = hide_quantity_field;
    }

    public void setIs_add_to_cart_enabled(int is_add_to_cart_enabled) {
        this.is_add_to_cart_enabled = is_add_to_cart_enabled;
    }

    public void setIs_facility_html(int is_facility_html) {
        this.is_facility_html = is_facility_html;
    }

    public void setIs_time_field(String is_time_field) {
        this.is_time_field = is_time_field;
    }
}
