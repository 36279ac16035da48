/*
 * Holds the appointment booking settings parsed by Gson: the enabled dates, a facility HTML block
 * with its flag, a time-field flag and an add-to-cart flag.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Appointment implements Serializable {

    /**
     * A nested object that stays null when the enabled_dates key is absent, so it needs a null
     * check before use.
     */
    @SerializedName("enabled_dates")
    private EnabledDates enabled_dates;

    @SerializedName("facility_html")
    private String facility_html;

    /**
     * Kept as a String here, whereas HotelData and HourlyRental read the same key into an int, so
     * checks in this class must compare text.
     */
    @SerializedName("is_add_to_cart_enabled")
    private String is_add_to_cart_enabled;

    /**
     * Both int flags here default to 0 when their keys are missing.
     */
    @SerializedName("is_facility_html")
    private int is_facility_html;

    @SerializedName("is_time_field")
    private int is_time_field;

    public EnabledDates getEnabled_dates() {
        return enabled_dates;
    }

    public String getFacility_html() {
        return facility_html;
    }

    public String getIs_add_to_cart_enabled() {
        return is_add_to_cart_enabled;
    }

    public int getIs_facility_html() {
        return is_facility_html;
    }

    public int getIs_time_field() {
        return is_time_field;
    }

    public void setEnabled_dates(EnabledDates enabled_dates) {
        this.enabled_dates = enabled_dates;
    }

    public void setFacility_html(String facility_html) {
        this.facility_html = facility_html;
    }

    public void setIs_add_to_cart_enabled(String is_add_to_cart_enabled) {
        this.is_add_to_cart_enabled = is_add_to_cart_enabled;
    }

    public void setIs_facility_html(int is_facility_html) {
        this.is_facility_html = is_facility_html;
    }

    public void setIs_time_field(int is_time_field) {
        this.is_time_field = is_time_field;
    }
}
