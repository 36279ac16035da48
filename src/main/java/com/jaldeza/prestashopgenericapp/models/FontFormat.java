package com.jaldeza.prestashopgenericapp.models;

/**
 * One font choice of the asset file fonts.json (the "fonts" list): its display title and the
 * font type stored in the preferences.
 */
public class FontFormat {

    private String title;
    private String fontType;

    public String getTitle() {
        return title;
    }

    public String getFontType() {
        return fontType;
    }
}
