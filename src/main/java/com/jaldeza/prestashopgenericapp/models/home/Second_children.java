package com.jaldeza.prestashopgenericapp.models.home;

import java.io.Serializable;

/**
 * Second level of the category tree. Serializable: it is passed to SublevelMenuCategoryActivity.
 */
public class Second_children implements Serializable {

    private String id;
    private String name;
    private String imageUrl;
    private Third_children[] third_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Third_children[] getThird_children() {
        return third_children;
    }
}
