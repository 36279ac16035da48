/*
 * Holds one category entry from JSON, filled by Gson and Serializable for Java serialization; all
 * five fields are strings that stay null when their keys are absent.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopCategory implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("image_contentMode")
    private String imageContentMode;

    /**
     * The JSON key is "name", but it lands in imageName, so getImageName returns whatever the JSON
     * sent under "name". The title comes from the separate "title" key.
     */
    @SerializedName("name")
    private String imageName;

    @SerializedName("image_src")
    private String imageSrc;

    @SerializedName("title")
    private String title;

    public String getId() {
        return id;
    }

    public String getImageContentMode() {
        return imageContentMode;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageContentMode(String imageContentMode) {
        this.imageContentMode = imageContentMode;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
