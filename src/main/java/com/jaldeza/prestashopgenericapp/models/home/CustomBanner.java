/*
 * Holds a custom banner's image, click target, colour, size and insets, mapped by Gson from the
 * annotated keys. The class is Serializable as a whole because its nested insets type is
 * Serializable too. The size getters cap the raw strings at "100", and the insets getter never
 * returns null.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomBanner implements Serializable {
    @SerializedName(value = "banner_height")
    private String bannerHeight;
    @SerializedName(value = "banner_width")
    private String bannerWidth;
    @SerializedName(value = "bg_color")
    private String bgColor;
    @SerializedName(value = "click_target")
    private String clickTarget;
    @SerializedName(value = "image_contentMode")
    private String imageContentMode;
    @SerializedName(value = "insets")
    private CustomBannerInsets insets;
    @SerializedName(value = "src")
    private String src;
    @SerializedName(value = "target_id")
    private String targetId;
    @SerializedName(value = "title")
    private String title;

    public CustomBanner() {
    }

    public String getBannerHeight() {
        // Returns "100" when the height is null or blank; otherwise it parses the value and keeps
        // it only if it is at most 100. So "60" gives "60", "150" gives "100" and "" gives "100".
        // A non-numeric or space-padded value such as " 50" passes the blank check, but
        // Integer.parseInt then throws NumberFormatException. Negative numbers pass through
        // unchanged.
        return bannerHeight != null && !bannerHeight.trim().isEmpty() && Integer.parseInt(bannerHeight) <= 100 ? bannerHeight : "100";
    }

    public String getBannerWidth() {
        // Follows the same rule as the height: "80" stays "80" and "250" becomes "100".
        return bannerWidth != null && !bannerWidth.trim().isEmpty() && Integer.parseInt(bannerWidth) <= 100 ? bannerWidth : "100";
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getClickTarget() {
        return clickTarget;
    }

    public String getImageContentMode() {
        return imageContentMode;
    }

    public CustomBannerInsets getInsets() {
        // Missing insets are replaced once by a new instance whose four sides are "0". That
        // instance is stored, so edits made through the returned reference persist.
        if (insets == null) {
            insets = new CustomBannerInsets();
        }
        return insets;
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

    public void setBannerHeight(String bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setBannerWidth(String bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setClickTarget(String clickTarget) {
        this.clickTarget = clickTarget;
    }

    public void setImageContentMode(String imageContentMode) {
        this.imageContentMode = imageContentMode;
    }

    public void setInsets(CustomBannerInsets insets) {
        this.insets = insets;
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
