/*
 * Wraps the flat translated_texts array; the getter returns null until something fills the field.
 */
package com.jaldeza.prestashopgenericapp.models.language;

/**
 * Root of the translations response.
 */
public class Main_Language {

    private Translated_texts[] translated_texts;

    public Translated_texts[] getTranslated_texts() {
        return translated_texts;
    }
}
