/*
 * Read-only attachment made of four Strings with no setters, so an instance keeps the values it
 * was built with. file_size is text as received, not a number. Serializable works because every
 * field is a String.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import java.io.Serializable;

/**
 * One downloadable attachment of a product ("product_attachments_array").
 */
public class Product_attachments implements Serializable {

    private String display_name;
    private String description;
    private String file_size;
    private String download_link;

    public String getDisplay_name() {
        return display_name;
    }

    public String getDescription() {
        return description;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getDownload_link() {
        return download_link;
    }
}
