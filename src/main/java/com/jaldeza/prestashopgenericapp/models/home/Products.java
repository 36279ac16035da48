/*
 * Holds one product entry read from JSON. Gson fills each field from the key in its
 * @SerializedName annotation, and the getters and setters pass values through unchanged. toJson
 * goes the other way, writing the same sixteen keys back out with org.json, so the result can be
 * parsed again by Gson into an equivalent object. Most values are kept as raw strings; only the
 * cart quantity and review count are ints. Serializable lets whole instances be written with Java
 * serialization.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Products implements Serializable {

    /**
     * This flag, like show_price, new_products, on_sale_products and is_in_wishlist, is a String,
     * so any check on it compares text. Gson leaves a String field null when its key is absent
     * from the JSON.
     */
    @SerializedName("available_for_order")
    private String available_for_order;

    @SerializedName("averagecomments")
    private String averagecomments;

    /**
     * A primitive int, so a missing cart_quantity key leaves 0 rather than null; number_of_reviews
     * behaves the same way.
     */
    @SerializedName("cart_quantity")
    private int cartQuantity;

    @SerializedName("discount_percentage")
    private String discount_percentage;

    /**
     * Price and discount price stay as the JSON's text; nothing in this class parses or formats
     * them, so any arithmetic needs an explicit conversion first.
     */
    @SerializedName("discount_price")
    private String discount_price;

    @SerializedName("has_attributes")
    private String hasAttributes;

    @SerializedName("id")
    private String id;

    @SerializedName("image_contentMode")
    private String imageContentMode;

    @SerializedName("is_in_wishlist")
    private String is_in_wishlist;

    @SerializedName("name")
    private String name;

    @SerializedName("new_products")
    private String new_products;

    @SerializedName("number_of_reviews")
    private int numberOfReviews;

    @SerializedName("on_sale_products")
    private String on_sale_products;

    @SerializedName("price")
    private String price;

    @SerializedName("show_price")
    private String show_price;

    @SerializedName("src")
    private String src;

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getAveragecomments() {
        return averagecomments;
    }

    public int getCartQuantity() {
        return cartQuantity;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getHasAttributes() {
        return hasAttributes;
    }

    public String getId() {
        return id;
    }

    public String getImageContentMode() {
        return imageContentMode;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public String getName() {
        return name;
    }

    public String getNew_products() {
        return new_products;
    }

    public int getNumberOfReviews() {
        return numberOfReviews;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public String getPrice() {
        return price;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getSrc() {
        return src;
    }

    public void setAvailable_for_order(String available_for_order) {
        this.available_for_order = available_for_order;
    }

    public void setAveragecomments(String averagecomments) {
        this.averagecomments = averagecomments;
    }

    public void setCartQuantity(int cartQuantity) {
        this.cartQuantity = cartQuantity;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setHasAttributes(String hasAttributes) {
        this.hasAttributes = hasAttributes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageContentMode(String imageContentMode) {
        this.imageContentMode = imageContentMode;
    }

    public void setIs_in_wishlist(String is_in_wishlist) {
        this.is_in_wishlist = is_in_wishlist;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew_products(String new_products) {
        this.new_products = new_products;
    }

    public void setNumberOfReviews(int numberOfReviews) {
        this.numberOfReviews = numberOfReviews;
    }

    public void setOn_sale_products(String on_sale_products) {
        this.on_sale_products = on_sale_products;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShow_price(String show_price) {
        this.show_price = show_price;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Builds a JSONObject using the same key names as the annotations, one put per field, and
     * returns its text. A null String field is dropped, because JSONObject.put removes a key when
     * given a null value. The two int fields are always written. For example, a Products with only
     * id set to "7" yields an object holding id "7", cart_quantity 0 and number_of_reviews 0.
     */
    public String toJson() {
        JSONObject productJSON = new JSONObject();
        try {
            productJSON.put("id", getId());
            productJSON.put("is_in_wishlist", getIs_in_wishlist());
            productJSON.put("name", getName());
            productJSON.put("available_for_order", getAvailable_for_order());
            productJSON.put("show_price", getShow_price());
            productJSON.put("new_products", getNew_products());
            productJSON.put("on_sale_products", getOn_sale_products());
            productJSON.put("price", getPrice());
            productJSON.put("src", getSrc());
            productJSON.put("image_contentMode", getImageContentMode());
            productJSON.put("discount_price", getDiscount_price());
            // Written as a JSON number, not a string, matching the int field; number_of_reviews
            // below is written the same way.
            productJSON.put("cart_quantity", getCartQuantity());
            productJSON.put("has_attributes", getHasAttributes());
            productJSON.put("averagecomments", getAveragecomments());
            productJSON.put("number_of_reviews", getNumberOfReviews());
            productJSON.put("discount_percentage", getDiscount_percentage());

            return productJSON.toString();
        } catch (JSONException e) {
            // A JSONException from any put lands here: the trace is printed and null is returned
            // instead of a partial string, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
