/*
 * Holds hotel booking settings parsed by Gson: an array of room categories, a facility HTML block
 * and two int flags.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class HotelData {

    /**
     * An array of Categories, each pairing an id with a name. It is null when the key is missing,
     * and the getter returns this same array.
     */
    @SerializedName("categories")
    private Categories[] categories;

    @SerializedName("facility_html")
    private String facility_html;

    /**
     * An int here, whereas Appointment reads the same key into a String; both int flags in this
     * class default to 0.
     */
    @SerializedName("is_add_to_cart_enabled")
    private int is_add_to_cart_enabled;

    @SerializedName("is_facility_html")
    private int is_facility_html;

    public Categories[] getCategories() {
        return categories;
    }

    public String getFacility_html() {
        return facility_html;
    }

    public int getIs_add_to_cart_enabled() {
        return is_add_to_cart_enabled;
    }

    public int getIs_facility_html() {
        return is_facility_html;
    }

    public void setCategories(Categories[] categories) {
        this.categories = categories;
    }

    public void setFacility_html(String facility_html) {
        this.facility_html = facility_html;
    }

    public void setIs_add_to_cart_enabled(int is_add_to_cart_enabled) {
        this.is_add_to_cart_enabled = is_add_to_cart_enabled;
    }

    public void setIs_facility_html(int is_facility_html) {
        this.is_facility_html = is_facility_html;
    }
}
