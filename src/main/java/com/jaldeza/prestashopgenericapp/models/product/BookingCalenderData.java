/*
 * Gathers the booking options for one product as parsed by Gson. It has one nested block each for
 * appointment, daily rental, hourly rental and hotel data, plus type strings, map coordinates,
 * flags and price rules. Each nested block is a separate class with its own facility HTML and
 * flags. A block whose key is missing stays null.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class BookingCalenderData {

    /**
     * Any of these four nested blocks may be null when the JSON omits it, so each needs a null
     * check before its getters are called.
     */
    @SerializedName("appointment")
    private Appointment appointment;

    @SerializedName("daily_rental")
    private DailyRental daily_rental;

    @SerializedName("hotel_data")
    private HotelData hotel_data;

    @SerializedName("hourly_rental")
    private HourlyRental hourly_rental;

    /**
     * Primitive ints: id_booking_product, is_map_enable and is_quantity_enabled all read 0 when
     * their keys are absent, so a real 0 cannot be told apart from a missing value.
     */
    @SerializedName("id_booking_product")
    private int id_booking_product;

    @SerializedName("is_map_enable")
    private int is_map_enable;

    @SerializedName("is_quantity_enabled")
    private int is_quantity_enabled;

    /**
     * Boxed Float, so a missing coordinate is null rather than 0; unboxing a null latitude or
     * longitude into a float throws NullPointerException.
     */
    @SerializedName("latitude")
    private Float latitude;

    @SerializedName("longitude")
    private Float longitude;

    /**
     * period_type, product_type and service_type are kept as raw strings and are not checked
     * against any set of values here.
     */
    @SerializedName("period_type")
    private String period_type;

    /**
     * An array of PriceRule entries, null when the key is missing and possibly empty. The getter
     * hands back the array itself, not a copy.
     */
    @SerializedName("price_rule")
    private PriceRule[] price_rule;

    @SerializedName("product_type")
    private String product_type;

    @SerializedName("service_type")
    private String service_type;

    public Appointment getAppointment() {
        return appointment;
    }

    public DailyRental getDaily_rental() {
        return daily_rental;
    }

    public HotelData getHotel_data() {
        return hotel_data;
    }

    public HourlyRental getHourly_rental() {
        return hourly_rental;
    }

    public int getId_booking_product() {
        return id_booking_product;
    }

    public int getIs_map_enable() {
        return is_map_enable;
    }

    public int getIs_quantity_enabled() {
        return is_quantity_enabled;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public String getPeriod_type() {
        return period_type;
    }

    public PriceRule[] getPrice_rule() {
        return price_rule;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getService_type() {
        return service_type;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public void setDaily_rental(DailyRental daily_rental) {
        this.daily_rental = daily_rental;
    }

    public void setHotel_data(HotelData hotel_data) {
        this.hotel_data = hotel_data;
    }

    public void setHourly_rental(HourlyRental hourly_rental) {
        this.hourly_rental = hourly_rental;
    }

    public void setId_booking_product(int id_booking_product) {
        this.id_booking_product = id_booking_product;
    }

    public void setIs_map_enable(int is_map_enable) {
        this.is_map_enable = is_map_enable;
    }

    public void setIs_quantity_enabled(int is_quantity_enabled) {
        this.is_quantity_enabled = is_quantity_enabled;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setPeriod_type(String period_type) {
        this.period_type = period_type;
    }

    public void setPrice_rule(PriceRule[] price_rule) {
        this.price_rule = price_rule;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
}
