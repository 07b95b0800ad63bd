/*
 * Wraps a language-to-text map with shortcuts for the English entry.
 */
package com.sydato.android.rest.model;

import java.util.HashMap;

/**
 * Text in several languages, keyed by language code; sent and received as a JSON object such as
 * {"en": "Keynote"}.
 */
public class TranslatableField extends HashMap<String, String> {

    private static final String DEFAULT_LOCALE = "en";

    public String getWithDefaultLocale() {
        // Null when there is no "en" entry, even if other languages are present.
        return get(DEFAULT_LOCALE);
    }

    public void putWithDefaultLocale(String value) {
        put(DEFAULT_LOCALE, value);
    }
}
