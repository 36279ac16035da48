/*
 * Holds the daily rental booking settings parsed by Gson: enabled dates, a facility HTML block
 * with its flag, and a time-field flag. It has the same fields as Appointment except the
 * add-to-cart flag.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyRental implements Serializable {

    @SerializedName("enabled_dates")
    private EnabledDates enabled_dates;

    @SerializedName("facility_html")
    private String facility_html;

    /**
     * Both int flags read 0 when absent; is_time_field is an int here but a String in
     * HourlyRental.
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

    public void setIs_facility_html(int is_facility_html) {
        this.is_facility_html = is_facility_html;
    }

    public void setIs_time_field(int is_time_field) {
        this.is_time_field = is_time_field;
    }
}
