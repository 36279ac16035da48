/*
 * Top-level response holding the room_types array of RoomType. It is null when the key is missing,
 * so callers should check it before iterating.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class RoomTypesResponse {


    @SerializedName(value = "room_types")
    private RoomType[] roomTypes;

    public RoomType[] getRoomTypes() {
        return roomTypes;
    }

    public void setRoomTypes(RoomType[] roomTypes) {
        this.roomTypes = roomTypes;
    }
}
