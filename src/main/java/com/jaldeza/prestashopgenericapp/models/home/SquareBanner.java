/*
 * Describes one banner read from JSON by Gson: its heading, title, image source and content mode,
 * plus a click target and target id. Every field is a String and stays null when its key is
 * absent. Serializable lets instances be written with Java serialization.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SquareBanner implements Serializable {

    @SerializedName("banner_heading")
    private String bannerHeading;

    /**
     * Kept as raw text alongside targetId. Nothing in this class checks or interprets either value
     * or that the two fit together, so any handling based on them happens in the caller.
     */
    @SerializedName("click_target")
    private String clickTarget;

    @SerializedName("image_contentMode")
    private String imageContentMode;

    @SerializedName("src")
    private String src;

    @SerializedName("target_id")
    private String targetId;

    @SerializedName("title")
    private String title;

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
