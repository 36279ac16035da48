/*
 * Holds one entry of a product's related-products list, filled by Gson from the keys in the
 * annotations. It is a lighter form of Product with camelCase field names. Every value, including
 * the id, prices and flags, is kept as a String and passed through without conversion, so callers
 * parse as needed. Missing keys leave fields null.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class RelatedProductsItems {

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "price")
    private String price;
    /**
     * discountPrice and discountPercentage are read independently. Nothing here derives either one
     * from price.
     */
    @SerializedName(value = "discount_price")
    private String discountPrice;
    @SerializedName(value = "discount_percentage")
    private String discountPercentage;
    @SerializedName(value = "available_for_order")
    private String availableForOrder;
    @SerializedName(value = "show_price")
    private String showPrice;
    @SerializedName(value = "new_products")
    private String newProducts;
    @SerializedName(value = "on_sale_products")
    private String onSaleProducts;
    /**
     * This item carries out_of_stock, whereas Product reads allow_out_of_stock and quantity. The
     * two classes do not share flag keys one for one.
     */
    @SerializedName(value = "out_of_stock")
    private String outOfStock;
    /**
     * Maps the JSON key src, whose value is stored without any check.
     */
    @SerializedName(value = "src")
    private String src;
    /**
     * Maps is_in_wishlist into a camelCase field, so its getter is getIsInWishlist rather than
     * Product's getIs_in_wishlist.
     */
    @SerializedName(value = "is_in_wishlist")
    private String isInWishlist;

    public String getAvailableForOrder() {
        return availableForOrder;
    }

    public void setAvailableForOrder(String availableForOrder) {
        this.availableForOrder = availableForOrder;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsInWishlist() {
        return isInWishlist;
    }

    public void setIsInWishlist(String isInWishlist) {
        this.isInWishlist = isInWishlist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewProducts() {
        return newProducts;
    }

    public void setNewProducts(String newProducts) {
        this.newProducts = newProducts;
    }

    public String getOnSaleProducts() {
        return onSaleProducts;
    }

    public void setOnSaleProducts(String onSaleProducts) {
        this.onSaleProducts = onSaleProducts;
    }

    public String getOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(String outOfStock) {
        this.outOfStock = outOfStock;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
