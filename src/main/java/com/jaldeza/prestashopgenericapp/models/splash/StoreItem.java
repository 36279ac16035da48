/*
 * Fixed description of one store choice. The constructor sets all four values and nothing changes
 * them afterwards, since the class has no setters. imageRes is an Android drawable resource id, an
 * int, not a URL or a file path.
 */
package com.jaldeza.prestashopgenericapp.models.splash;

/**
 * One built-in demo store: its name, URL, privacy policy page and flag drawable.
 */
public class StoreItem {

    private String storeName;
    private String storeURL;
    private String privacyPolicyURL;
    private int imageRes;

    /**
     * All four arguments are positional and required. Nothing here checks them for null or empty
     * text.
     */
    public StoreItem(String storeName, String storeURL, String privacyPolicyURL, int imageRes) {
        this.storeName = storeName;
        this.storeURL = storeURL;
        this.privacyPolicyURL = privacyPolicyURL;
        this.imageRes = imageRes;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreURL() {
        return storeURL;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public int getImageRes() {
        return imageRes;
    }
}
