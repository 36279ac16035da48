package com.jaldeza.prestashopgenericapp.models.language;

/**
 * One "languages_record" entry of the translations response: when the texts of a language last
 * changed.
 */
public class Languages_Record {

    private String iso_code;
    private String timestamp;

    public String getIso_code() {
        return iso_code;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
