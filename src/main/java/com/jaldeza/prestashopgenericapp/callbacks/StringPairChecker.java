package com.jaldeza.prestashopgenericapp.callbacks;

/**
 * Yes/no checks on cached API data, keyed by endpoint strings.
 */
public interface StringPairChecker {
    boolean hasResponse(String url, String endpoint);

    boolean isUpdatable(String enpoint, String params);

    boolean isPersisted(String endpoint, String params);
}
