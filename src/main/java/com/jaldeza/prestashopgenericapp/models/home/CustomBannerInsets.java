/*
 * Holds a banner's four inset values as strings, each defaulting to "0". The constructor sets the
 * defaults, and each getter turns a null or blank value back into "0" and stores it, so the
 * getters never return null or blank.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomBannerInsets implements Serializable {

    @SerializedName(value = "left")
    private String left;
    @SerializedName(value = "top")
    private String top;
    @SerializedName(value = "right")
    private String right;
    @SerializedName(value = "bottom")
    private String bottom;

    public CustomBannerInsets() {
        left = "0";
        top = "0";
        right = "0";
        bottom = "0";
    }

    public String getBottom() {

        // Covers a null, whether it came from the setter or the JSON, and whitespace-only text
        // such as "  ", which trim reduces to empty.
        if (bottom == null || bottom.trim().isEmpty()) {
            this.bottom = "0";
        }

        return bottom;
    }

    public String getLeft() {

        // The same rule applies to each remaining side.
        if (left == null || left.trim().isEmpty()) {
            this.left = "0";
        }

        return left;
    }

    public String getRight() {

        if (right == null || right.trim().isEmpty()) {
            this.right = "0";
        }

        return right;
    }

    public String getTop() {

        if (top == null || top.trim().isEmpty()) {
            this.top = "0";
        }

        return top;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
