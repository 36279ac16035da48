/*
 * Holds GDPR settings that Gson fills from the JSON keys named in the annotations. The status and
 * terms getters replace a missing value with a default and keep it, while the checkbox data is
 * returned as read and may be null.
 */
package com.jaldeza.prestashopgenericapp.models.gdpr;

import com.google.gson.annotations.SerializedName;

public class GdprConfig {
    @SerializedName(value = "show_checkbox_data")
    private ShowCheckboxData showCheckboxData;
    @SerializedName(value = "status")
    private String status;
    @SerializedName(value = "terms_and_conditions_html")
    private String termsAndConditionsHtml;

    public ShowCheckboxData getShowCheckboxData() {
        return showCheckboxData;
    }

    public String getStatus() {

        // A null status, as when the key is absent, becomes "0" and is stored, so later calls skip
        // this check.
        if (status == null){
            status = "0";
        }

        return status;
    }

    public String getTermsAndConditionsHtml() {
        // Missing HTML becomes the empty string, so callers can render it without a null check.
        if (termsAndConditionsHtml == null){
            termsAndConditionsHtml = "";
        }
        return termsAndConditionsHtml;
    }

    public void setShowCheckboxData(ShowCheckboxData showCheckboxData) {
        this.showCheckboxData = showCheckboxData;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTermsAndConditionsHtml(String termsAndConditionsHtml) {
        this.termsAndConditionsHtml = termsAndConditionsHtml;
    }
}
