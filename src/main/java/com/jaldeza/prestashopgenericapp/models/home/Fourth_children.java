/*
 * A leaf category with an id, a name and an image URL. It is Serializable so it can be stored in a
 * Bundle or Intent.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import java.io.Serializable;

/**
 * Fourth and last level of the category tree.
 */
public class Fourth_children implements Serializable {

    private String id;
    private String name;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
