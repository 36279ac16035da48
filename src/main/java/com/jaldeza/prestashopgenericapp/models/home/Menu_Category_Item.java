package com.jaldeza.prestashopgenericapp.models.home;

import java.util.ArrayList;

/**
 * One row of the drawer menu, built by hand in DrawerFragment. type tells the kind of entry
 * ("category", "cms", "currency", "lang", "store", "home", "login", ...); code carries the currency
 * code or store URL. A group row keeps its child rows in mSecondLevelCategory.
 */
public class Menu_Category_Item {

    private String id;
    private String name;
    private String type;
    private String code;
    private String imageUrl;
    private Second_children[] second_children;
    private ArrayList<Menu_Category_Item> mSecondLevelCategory;

    public Menu_Category_Item() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Second_children[] getSecond_children() {
        return second_children;
    }

    public void setSecond_children(Second_children[] second_children) {
        this.second_children = second_children;
    }

    public ArrayList<Menu_Category_Item> getmSecondLevelCategory() {
        return mSecondLevelCategory;
    }

    public void setmSecondLevelCategory(ArrayList<Menu_Category_Item> mSecondLevelCategory) {
        this.mSecondLevelCategory = mSecondLevelCategory;
    }
}
