/*
 * Holds one room category entry, pairing a numeric id with its name, filled by Gson and
 * Serializable for Java serialization. The id reads 0 if its key is missing.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Categories implements Serializable {

    @SerializedName("id_category_room_type")
    private int idCategoryRoomType;

    @SerializedName("name")
    private String name;

    public int getIdCategoryRoomType() {
        return idCategoryRoomType;
    }

    public String getName() {
        return name;
    }

    public void setIdCategoryRoomType(int idCategoryRoomType) {
        this.idCategoryRoomType = idCategoryRoomType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
