/*
 * Holds one countdown banner's content and styling as strings that Gson maps from the annotated
 * keys. It implements Serializable, so a whole instance can go through Java object serialization,
 * which works because every field is a String. Getters return the fields unchanged, so missing
 * keys give null.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountdownBanner implements Serializable {

    @SerializedName(value = "banner_heading")
    private String bannerHeading;
    @SerializedName(value = "click_target")
    private String clickTarget;
    @SerializedName(value = "image_contentMode")
    private String imageContentMode;
    @SerializedName(value = "src")
    private String src;
    @SerializedName(value = "target_id")
    private String targetId;
    /**
     * The timer colours are plain strings and are not parsed into colour values here.
     */
    @SerializedName(value = "timer_background_color")
    private String timerBackgroundColor;
    @SerializedName(value = "timer_text_color")
    private String timerTextColor;
    @SerializedName(value = "title")
    private String title;
    /**
     * uptoTime is kept as the raw string from the JSON; no date or time parsing happens here, so
     * its format is whatever the source sends.
     */
    @SerializedName(value = "upto_time")
    private String uptoTime;

    /**
     * The explicit no-argument constructor leaves every field null; Gson uses it and then sets the
     * fields present in the JSON.
     */
    public CountdownBanner() {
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

    public String getTimerBackgroundColor() {
        return timerBackgroundColor;
    }

    public String getTimerTextColor() {
        return timerTextColor;
    }

    public String getTitle() {
        return title;
    }

    public String getUptoTime() {
        return uptoTime;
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

    public void setTimerBackgroundColor(String timerBackgroundColor) {
        this.timerBackgroundColor = timerBackgroundColor;
    }

    public void setTimerTextColor(String timerTextColor) {
        this.timerTextColor = timerTextColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUptoTime(String uptoTime) {
        this.uptoTime = uptoTime;
    }
}
