package com.jaldeza.prestashopgenericapp.models.home;

/**
 * Top level of the category tree of the home response ("Menu_Categories").
 */
public class Menu_Categories {

    private String id;
    private String name;
    private String imageUrl;
    private Second_children[] second_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Second_children[] getSecond_children() {
        return second_children;
    }
}
