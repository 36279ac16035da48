/*
 * Read-only third tier of the category tree, reached through Second_children.getThird_children and
 * leading on to fourth_children. It must be Serializable because a Serializable Second_children
 * holds an array of it.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import java.io.Serializable;

/**
 * Third level of the category tree.
 */
public class Third_children implements Serializable {

    private String id;
    private String name;
    private String imageUrl;
    private Fourth_children[] fourth_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Fourth_children[] getFourth_children() {
        return fourth_children;
    }
}
