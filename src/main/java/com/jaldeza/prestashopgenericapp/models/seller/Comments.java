/*
 * Read-only seller review made of five Strings. The caller must parse the rating and format
 * comment_date itself; nothing here checks the format of either.
 */
package com.jaldeza.prestashopgenericapp.models.seller;

/**
 * One review of a seller.
 */
public class Comments {

    private String title;
    private String commented_by;
    private String rating;
    private String comment_date;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getCommented_by() {
        return commented_by;
    }

    public String getRating() {
        return rating;
    }

    public String getComment_date() {
        return comment_date;
    }

    public String getText() {
        return text;
    }
}
