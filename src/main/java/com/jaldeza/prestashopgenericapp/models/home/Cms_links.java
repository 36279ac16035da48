package com.jaldeza.prestashopgenericapp.models.home;

/**
 * One CMS page link of the home response ("cms_links"), shown in the drawer.
 */
public class Cms_links {

    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
