/*
 * Holds the related_products object of a product: a String flag from has_related_products and an
 * array of RelatedProductsItems. Gson fills both from JSON, and either is null when its key is
 * absent. Nothing here checks that the flag agrees with whether the array is empty.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class RelatedProducts {
    @SerializedName(value = "has_related_products")
    private String hasRelatedProducts;
    @SerializedName(value = "related_products_items")
    private RelatedProductsItems[] relatedProductsItems;

    public String getHasRelatedProducts() {
        return hasRelatedProducts;
    }

    public void setHasRelatedProducts(String hasRelatedProducts) {
        this.hasRelatedProducts = hasRelatedProducts;
    }

    public RelatedProductsItems[] getRelatedProductsItems() {
        return relatedProductsItems;
    }

    public void setRelatedProductsItems(RelatedProductsItems[] relatedProductsItems) {
        this.relatedProductsItems = relatedProductsItems;
    }
}
