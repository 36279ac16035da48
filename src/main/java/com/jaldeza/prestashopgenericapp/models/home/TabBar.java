package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.a.c_2;

/**
 * Tab bar styling plus its list of tabs. The colours are plain strings; nothing here parses or
 * checks them.
 */
public class TabBar {

    @c_2(a = "tab_bar_background_color")
    private String backgroundColor;

    @c_2(a = "tab_bar_background_color_disabled")
    private String backgroundColorDisabled;

    @c_2(a = "tabs")
    private BottomNavigationTab[] tabs;

    @c_2(a = "tab_bar_tint_color")
    private String tintColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorDisabled() {
        return backgroundColorDisabled;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements are seen here. It is
     * null when the key is missing.
     */
    public BottomNavigationTab[] getTabs() {
        return tabs;
    }

    public String getTintColor() {
        return tintColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundColorDisabled(String backgroundColorDisabled) {
        this.backgroundColorDisabled = backgroundColorDisabled;
    }

    public void setTabs(BottomNavigationTab[] tabs) {
        this.tabs = tabs;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }
}
