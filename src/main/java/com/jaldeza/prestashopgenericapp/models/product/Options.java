package com.jaldeza.prestashopgenericapp.models.product;

import java.io.Serializable;

/**
 * One option of a product (for example size or colour) with its values.
 */
public class Options {

    private String id;
    private String title;
    private Items[] items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Items[] getItems() {
        return items;
    }

    /**
     * One value of an option; its id is sent as "selected_value_id".
     */
    public static class Items implements Serializable {

        private String id;
        private String value;

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
