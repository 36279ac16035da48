package com.jaldeza.prestashopgenericapp.models.language;

/**
 * One language of the asset file country_language.json (the "languages" list).
 */
public class LanguageFlags {

    private String languageName;
    private String languageIsoCode;
    private String flagSrc;

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageIsoCode() {
        return languageIsoCode;
    }

    public String getFlagSrc() {
        return flagSrc;
    }
}
