package com.jaldeza.prestashopgenericapp.models.product;

/**
 * Guest counts of a booked room.
 */
public class Guest {

    private String adult;
    private String child;

    public String getAdult() {
        return adult;
    }

    public String getChild() {
        return child;
    }
}
