/*
 * Holds one grid banner's heading, click target, image mode, image source, target id and title as
 * strings that Gson maps from the annotated keys. It is Serializable, which works because every
 * field is a String. No getter validates or defaults, so absent keys read back as null.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GridBanner implements Serializable {

    @SerializedName(value = "banner_heading")
    private String bannerHeading;
    /**
     * clickTarget and targetId are stored separately and are not checked against each other here.
     */
    @SerializedName(value = "click_target")
    private String clickTarget;
    @SerializedName(value = "image_contentMode")
    private String imageContentMode;
    @SerializedName(value = "src")
    private String src;
    @SerializedName(value = "target_id")
    private String targetId;
    @SerializedName(value = "title")
    private String title;

    /**
     * The no-argument constructor leaves every field null until Gson fills them.
     */
    public GridBanner() {
    }

    public String getBannerHeading() {
        return bannerHeading;
    }

    public String getClickTarget() {
        return clickTarget;
    }

    public String getImageContentMode() {
        return imageContentMode;
    }

    public String getSrc() {
        return src;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public void setBannerHeading(String bannerHeading) {
        this.bannerHeading = bannerHeading;
    }

    public void setClickTarget(String clickTarget) {
        this.clickTarget = clickTarget;
    }

    public void setImageContentMode(String imageContentMode) {
        this.imageContentMode = imageContentMode;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
