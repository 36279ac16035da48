/*
 * Read-only triple of Strings; finding a text takes both unique_key and iso_code, because the key
 * alone names no language.
 */
package com.jaldeza.prestashopgenericapp.models.language;

/**
 * One translated text: key, language and text.
 */
public class Translated_texts {

    private String unique_key;
    private String iso_code;
    private String trans_text;

    public String getUnique_key() {
        return unique_key;
    }

    public String getIso_code() {
        return iso_code;
    }

    public String getTrans_text() {
        return trans_text;
    }
}
