/*
 * Describes one bottom navigation tab (image source, redirect target and title) as plain strings
 * filled by Gson from the annotated keys; nothing is validated and absent keys stay null.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

public class BottomNavigationTab {

    @SerializedName(value = "image_src")
    private String imageSrc;
    /**
     * redirectTo is kept as raw text; nothing here resolves it.
     */
    @SerializedName(value = "redirect_to")
    private String redirectTo;
    @SerializedName(value = "title")
    private String title;

    public String getImageSrc() {
        return imageSrc;
    }

    public String getRedirectTo() {
        return redirectTo;
    }

    public String getTitle() {
        return title;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public void setRedirectTo(String redirectTo) {
        this.redirectTo = redirectTo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
