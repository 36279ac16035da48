/*
 * Carries GDPR file and module details that Gson maps from the snake_case keys in the annotations;
 * every getter returns the stored field unchanged, so a key absent from the JSON reads back as
 * null.
 */
package com.jaldeza.prestashopgenericapp.models.gdpr;

import com.google.gson.annotations.SerializedName;

public class GdprInformation {

    /**
     * fileExtension, fileName and fileUrl are kept as separate strings; nothing here joins or
     * checks them.
     */
    @SerializedName(value = "file_extension")
    private String fileExtension;
    @SerializedName(value = "file_name")
    private String fileName;
    @SerializedName(value = "file_url")
    private String fileUrl;
    @SerializedName(value = "install_module")
    private String installModule;
    /**
     * Unlike the status in GdprConfig, this status gets no default when null.
     */
    @SerializedName(value = "status")
    private String status;

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getInstallModule() {
        return installModule;
    }

    public String getStatus() {
        return status;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setInstallModule(String installModule) {
        this.installModule = installModule;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
