package com.jaldeza.prestashopgenericapp.models.home;

import java.util.ArrayList;

/**
 * One node of the category tree built by CommonMethods.buildCategoryTree from Menu_Categories and
 * its children; the child nodes are kept in categoryItemList, which starts empty.
 */
public class RecursiveCategoryItem {

    private String id;
    private String name;
    private String imageUrl;
    private ArrayList<RecursiveCategoryItem> categoryItemList = new ArrayList<>();

    public RecursiveCategoryItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<RecursiveCategoryItem> getCategoryItemList() {
        return categoryItemList;
    }
}
