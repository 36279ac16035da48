/*
 * Describes one bookable room type as parsed by Gson: its category, type and price as strings, a
 * numeric id, images, nested guest and other details, and int flags for facility HTML, quantity
 * and add-to-cart.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class BookingRoom {

    @SerializedName("category")
    private String category;

    @SerializedName("facility_html")
    private String facility_html;

    /**
     * Guest and Other are nested objects. Other carries check-in, check-out, room category and
     * room type strings. Either object stays null when its key is absent.
     */
    @SerializedName("guest")
    private Guest guest;

    @SerializedName("id_room_type")
    private int id_room_type;

    /**
     * An array of image strings, null when the key is absent. getImages returns this same array,
     * so edits made through it change the room.
     */
    @SerializedName("images")
    private String[] images;

    /**
     * The key here is is_add_cart_enabled, not the is_add_to_cart_enabled used by HotelData and
     * HourlyRental, so the two must not be mixed up when mapping fields.
     */
    @SerializedName("is_add_cart_enabled")
    private int is_add_cart_enabled;

    @SerializedName("is_facility_html")
    private int is_facility_html;

    @SerializedName("is_quantity_enabled")
    private int is_quantity_enabled;

    @SerializedName("other")
    private Other other;

    /**
     * The price stays as the JSON's text; no number parsing happens in this class.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("type")
    private String type;

    public String getCategory() {
        return category;
    }

    public String getFacility_html() {
        return facility_html;
    }

    public Guest getGuest() {
        return guest;
    }

    public int getId_room_type() {
        return id_room_type;
    }

    public String[] getImages() {
        return images;
    }

    public int getIs_add_cart_enabled() {
        return is_add_cart_enabled;
    }

    public int getIs_facility_html() {
        return is_facility_html;
    }

    public int getIs_quantity_enabled() {
        return is_quantity_enabled;
    }

    public Other getOther() {
        return other;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFacility_html(String facility_html) {
        this.facility_html = facility_html;
    }

    public void setGuest(Guest guest) {
        this.guest = guest;
    }

    public void setId_room_type(int id_room_type) {
        this.id_room_type = id_room_type;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public void setIs_add_cart_enabled(int is_add_cart_enabled) {
        this.is_add_cart_enabled = is_add_cart_enabled;
    }

    public void setIs_facility_html(int is_facility_html) {
        this.is_facility_html = is_facility_html;
    }

    public void setIs_quantity_enabled(int is_quantity_enabled) {
        this.is_quantity_enabled = is_quantity_enabled;
    }

    public void setOther(Other other) {
        this.other = other;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }
}
