/*
 * Holds extra room details parsed by Gson: check-in, check-out, room category and room type, all
 * strings that stay null when their keys are absent.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Other {

    /**
     * Check-in and check-out are kept as text; nothing here parses them as dates or checks their
     * order.
     */
    @SerializedName("check_in")
    private String check_in;

    @SerializedName("check_out")
    private String check_out;

    @SerializedName("room_category")
    private String room_category;

    @SerializedName("room_type")
    private String room_type;

    public String getCheck_in() {
        return check_in;
    }

    public String getCheck_out() {
        return check_out;
    }

    public String getRoom_category() {
        return room_category;
    }

    public String getRoom_type() {
        return room_type;
    }

    public void setCheck_in(String check_in) {
        this.check_in = check_in;
    }

    public void setCheck_out(String check_out) {
        this.check_out = check_out;
    }

    public void setRoom_category(String room_category) {
        this.room_category = room_category;
    }

    public void setRoom_type(String room_type) {
        this.room_type = room_type;
    }
}
