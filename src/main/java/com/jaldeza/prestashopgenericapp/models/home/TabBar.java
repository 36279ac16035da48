/*
 * Holds the bottom tab bar settings parsed by Gson: three colour strings and an array of
 * BottomNavigationTab entries.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

public class TabBar {

    @SerializedName("tab_bar_background_color")
    private String backgroundColor;

    /**
     * Kept separately from backgroundColor; both are stored as the JSON's text and not parsed
     * here.
     */
    @SerializedName("tab_bar_background_color_disabled")
    private String backgroundColorDisabled;

    /**
     * Null when the tabs key is missing. getTabs and setTabs pass the array reference itself, so
     * changing an element through the getter changes this object's tabs too.
     */
    @SerializedName("tabs")
    private BottomNavigationTab[] tabs;

    @SerializedName("tab_bar_tint_color")
    private String tintColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorDisabled() {
        return backgroundColorDisabled;
    }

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
