package com.jaldeza.prestashopgenericapp.classes;

/**
 * Plain holder of a navigation drawer entry's title, code, description and icon resource.
 */
public class Item {

    public String title, code, description;
    public int icon;

    /**
     * Fields are assigned through their setters; no value is checked, so nulls and any icon id
     * are kept as given.
     */
    public Item(String title, String code, String description, int icon) {
        setTitle(title);
        setCode(code);
        setIcon(icon);
        setDescription(description);
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
