package com.jaldeza.prestashopgenericapp.models.home;

/**
 * "languages" block of the home response: the default language code and the languages offered.
 */
public class Language {

    private String default_lang;
    private Lang_list[] lang_list;

    public String getDefault_lang() {
        return default_lang;
    }

    public Lang_list[] getLang_list() {
        return lang_list;
    }
}
