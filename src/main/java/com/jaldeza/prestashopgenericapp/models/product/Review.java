/*
 * Holds one product review as read by Gson. Several Java names differ from their JSON keys: nick
 * holds customer_name, comment holds content, and rating holds grade. All values, including the
 * grade, the counts and the date, stay as Strings for callers to parse or format.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Review {

    @SerializedName(value = "customer_name")
    private String nick;
    @SerializedName(value = "content")
    private String comment;
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "grade")
    private String rating;
    /**
     * The date is kept exactly as the server sends it. No date parsing happens here, so formatting
     * is left to whoever displays it.
     */
    @SerializedName(value = "date_add")
    private String date_added;
    /**
     * total_useful and total_advice are raw String counts, paired here with getters and setters.
     */
    @SerializedName(value = "total_useful")
    private String totalUseful;
    @SerializedName(value = "total_advice")
    private String totalAdvice;

    public String getComment() {
        return comment;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getNick() {
        return nick;
    }

    public String getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalUseful() {
        return totalUseful;
    }

    public String getTotalAdvice() {
        return totalAdvice;
    }

    public void setTotalAdvice(String totalAdvice) {
        this.totalAdvice = totalAdvice;
    }

    public void setTotalUseful(String totalUseful) {
        this.totalUseful = totalUseful;
    }
}
