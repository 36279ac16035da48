package com.jaldeza.prestashopgenericapp.models.SignUp;

/**
 * One title (gender) the customer can choose.
 */
public class Titles {

    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
