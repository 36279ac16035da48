/*
 * Holds one room type as read by Gson from a room_types list. The id is an int while the price,
 * image URL, type and category stay as raw Strings. Accessors pass values through unchanged.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class RoomType {

    /**
     * An int, unlike Product's String id_product. A missing key gives 0 and text that is not a
     * number makes Gson fail.
     */
    @SerializedName(value = "id_room_type")
    private int id_room_type;
    @SerializedName(value = "price")
    private String price;
    @SerializedName(value = "image_url")
    private String image_url;
    @SerializedName(value = "type")
    private String type;
    @SerializedName(value = "category")
    private String category;

    public String getCategory() {
        return category;
    }

    public int getId_room_type() {
        return id_room_type;
    }

    public String getImage_url() {
        return image_url;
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

    public void setId_room_type(int id_room_type) {
        this.id_room_type = id_room_type;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

}
