/*
 * Maps the seller response onto a small tree. Main_Seller holds one Seller_info, which carries the
 * profile strings, a Filters block, an array of product tiles and an array of Comments. Gson fills
 * the fields by name. Three fields use camelCase names and read their snake_case JSON keys through
 * @SerializedName.
 */
package com.jaldeza.prestashopgenericapp.models.seller;

import com.google.gson.annotations.SerializedName;
import com.jaldeza.prestashopgenericapp.models.home.Products;

/**
 * Root of the seller products and seller reviews responses.
 */
public class Main_Seller {

    private Seller_info seller_info;

    public Seller_info getSeller_info() {
        return seller_info;
    }

    /**
     * "seller_info" block: the seller profile with its products, reviews and filters. The
     * policies are HTML; isWriteReviewEnabled returns the flag string ("1" = enabled).
     */
    public static class Seller_info {

        private String name;
        private String address;
        private String rating;
        private String logo;
        private String banner;
        /**
         * Without this annotation Gson would look for a key named returnPolicy and leave the field
         * null. The same applies to the two annotated fields below.
         */
        @SerializedName(value = "return_policy")
        private String returnPolicy;
        @SerializedName(value = "shipping_policy")
        private String shippingPolicy;
        @SerializedName(value = "is_write_review_enabled")
        private String writeReviewEnabled;
        private Filters filters;
        /**
         * Reuses models.home.Products, the same tile type that the home lists use.
         */
        private Products[] products;
        private Comments[] comments;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getRating() {
            return rating;
        }

        public String getLogo() {
            return logo;
        }

        public String getBanner() {
            return banner;
        }

        public String getReturnPolicy() {
            return returnPolicy;
        }

        public String getShippingPolicy() {
            return shippingPolicy;
        }

        public String isWriteReviewEnabled() {
            return writeReviewEnabled;
        }

        public Filters getFilters() {
            return filters;
        }

        public Products[] getProducts() {
            return products;
        }

        public Comments[] getComments() {
            return comments;
        }

        /**
         * "filters" block: the categories and sort choices of the seller products.
         */
        public static class Filters {

            /**
             * Gson leaves either array null when the response omits its key, so callers check for
             * null before looping.
             */
            private Category[] category;
            private Sort[] sort;

            public Category[] getCategory() {
                return category;
            }

            public Sort[] getSort() {
                return sort;
            }
        }
    }
}
