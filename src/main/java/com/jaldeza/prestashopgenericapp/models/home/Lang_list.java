package com.jaldeza.prestashopgenericapp.models.home;

/**
 * One entry of the home response "languages.lang_list" list.
 */
public class Lang_list {

    private String iso_code;
    private String name;

    public String getIso_code() {
        return iso_code;
    }

    public String getName() {
        return name;
    }
}
