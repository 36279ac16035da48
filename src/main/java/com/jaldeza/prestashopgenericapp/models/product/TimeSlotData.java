/*
 * Holds the time slots read by Gson as a String array, plus an int availability flag that is 0
 * when absent. The class has getters but no setters.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class TimeSlotData {


    @SerializedName(value = "time_slots")
    private String[] time_slots;
    @SerializedName(value = "is_time_slots_available")
    private int is_time_slots_available;

    public int getIs_time_slots_available() {
        return is_time_slots_available;
    }

    public String[] getTime_slots() {
        return time_slots;
    }

}
