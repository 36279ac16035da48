/*
 * Wraps the single BookingRoom found under the room_details key, so a JSON object nesting the room
 * one level down can be deserialised. The value is null when the key is absent.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class RoomDetail {

    @SerializedName(value = "room_details")
    private BookingRoom room_details;

    public BookingRoom getRoom_details() {
        return room_details;
    }

    public void setRoom_details(BookingRoom room_details) {
        this.room_details = room_details;
    }
}
