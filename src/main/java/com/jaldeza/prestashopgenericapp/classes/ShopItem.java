/*
 * Plain mutable model of one shop entry: id, name, image URL, description and a selection flag,
 * each null or false until its setter runs.
 */
package com.jaldeza.prestashopgenericapp.classes;

public class ShopItem {

    private String id;
    private String name;
    private String imageUrl;
    private String description;
    /**
     * Each item keeps its own flag; whether one or several items may be selected at once is left
     * to the code that sets it.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }
}
