package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.a.c_2;

import java.io.Serializable;

/**
 * Room category entry. The id is an int and is 0 when its key is missing; the name is null when
 * its key is missing.
 */
public class Categories implements Serializable {

    @c_2(a = "id_category_room_type")
    private int idCategoryRoomType;

    @c_2(a = "name")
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
