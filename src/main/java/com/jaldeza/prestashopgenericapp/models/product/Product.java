/*
 * Holds one product as read by Gson, which writes each field from the JSON key named in its
 * @SerializedName. The getters and setters only read and write those fields, with no checks or
 * conversion. Flags, prices, quantities and ids are kept as the raw Strings the server sends, so
 * any caller that needs numbers or booleans must parse them itself. Only cart_quantity and
 * is_booking_calender_data are ints. Nested objects and arrays map to other model classes in this
 * package. A key missing from the JSON leaves its reference field null and its int field 0.
 */
package com.jaldeza.prestashopgenericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Product {

    /**
     * Kept as a String, so nothing here checks that the id is numeric or non-empty.
     */
    @SerializedName(value = "id_product")
    private String id_product;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "quantity")
    private String quantity;
    @SerializedName(value = "available_for_order")
    private String available_for_order;
    /**
     * price and discount_price are independent raw values. Nothing in this class works out one
     * from the other or from discount_percentage.
     */
    @SerializedName(value = "price")
    private String price;
    @SerializedName(value = "discount_price")
    private String discount_price;
    /**
     * Only the annotation value sets the JSON key, so field names mix camelCase and snake_case
     * freely. Renaming a field does not change the mapping, but changing the annotation does.
     */
    @SerializedName(value = "has_attributes")
    private String hasAttributes;
    @SerializedName(value = "averagecomments")
    private String averagecomments;
    @SerializedName(value = "product_url")
    private String product_url;
    @SerializedName(value = "show_price")
    private String show_price;
    @SerializedName(value = "has_file_customization")
    private String has_file_customization;
    @SerializedName(value = "minimal_quantity")
    private String minimal_quantity;
    /**
     * new_products and on_sale_products each have two getter/setter pairs,
     * getNew_product/getNew_products and getOn_sale_product/getOn_sale_products. Both pairs read
     * and write the same field, so a value set through one is seen through the other.
     */
    @SerializedName(value = "new_products")
    private String new_products;
    @SerializedName(value = "on_sale_products")
    private String on_sale_products;
    @SerializedName(value = "allow_out_of_stock")
    private String allow_out_of_stock;
    @SerializedName(value = "description")
    private String description;
    @SerializedName(value = "short_description")
    private String shortDescription;
    /**
     * A single object wrapping a flag and an item array, unlike images, combinations and options,
     * which are plain JSON arrays.
     */
    @SerializedName(value = "related_products")
    private RelatedProducts relatedProducts;
    @SerializedName(value = "images")
    private Images[] images;
    @SerializedName(value = "accessories")
    private Accessories accessories;
    @SerializedName(value = "combinations")
    private Combinations[] combinations;
    @SerializedName(value = "options")
    private Options[] options;
    @SerializedName(value = "product_info")
    private Product_info[] product_info;
    @SerializedName(value = "seller_info")
    private Seller_details[] seller_info;
    /**
     * The JSON key product_attachments_array differs from the field name. The field also shares
     * its capitalised spelling with its element type.
     */
    @SerializedName(value = "product_attachments_array")
    private Product_attachments[] Product_attachments;
    @SerializedName(value = "customization_fields")
    private Customization_fields customization_fields;
    @SerializedName(value = "customization_message")
    private String customization_message;
    /**
     * An int, so Gson needs a JSON number or numeric text here. Text that is not a number makes
     * deserialisation fail, and a missing key gives 0.
     */
    @SerializedName(value = "cart_quantity")
    private int cartQuantity;
    @SerializedName(value = "discount_percentage")
    private String discount_percentage;
    /**
     * booking_calender_data and the int is_booking_calender_data are separate fields. Neither
     * getter looks at the other, so the object can be null whatever the flag holds.
     */
    @SerializedName(value = "booking_calender_data")
    private BookingCalenderData booking_calender_data;
    @SerializedName(value = "is_booking_calender_data")
    private int is_booking_calender_data;
    @SerializedName(value = "pack_products")
    private Pack_products pack_products;
    @SerializedName(value = "product_youtube_url")
    private String product_youtube_url;
    @SerializedName(value = "number_of_reviews")
    private String numberOfReviews;
    @SerializedName(value = "display_read_reviews")
    private String displayReadReviews;
    @SerializedName(value = "display_write_reviews")
    private String displayWriteReviews;
    /**
     * Stored as the raw String from the server. The Java name is_in_wishlist matches the key,
     * unlike the camelCase is-in-wishlist field of RelatedProductsItems.
     */
    @SerializedName(value = "is_in_wishlist")
    private String is_in_wishlist;

    @SerializedName(value = "enable_virtual_same_button")
    private String enableVirtualSameButton;

    public Accessories getAccessories() {
        return accessories;
    }

    public String getAllow_out_of_stock() {
        return allow_out_of_stock;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getAveragecomments() {
        return averagecomments;
    }

    public BookingCalenderData getBooking_calender_data() {
        return booking_calender_data;
    }

    public int getCartQuantity() {
        return cartQuantity;
    }

    public Combinations[] getCombinations() {
        return combinations;
    }

    public Customization_fields getCustomization_fields() {
        return customization_fields;
    }

    public String getCustomization_message() {
        return customization_message;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getHasAttributes() {
        return hasAttributes;
    }

    public String getHas_file_customization() {
        return has_file_customization;
    }

    public String getId_product() {
        return id_product;
    }

    public Images[] getImages() {
        return images;
    }

    public int getIs_booking_calender_data() {
        return is_booking_calender_data;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getNew_products, under the singular name used by setNew_product.
     */
    public String getNew_product() {
        return new_products;
    }

    /**
     * Returns the same field as getOn_sale_products.
     */
    public String getOn_sale_product() {
        return on_sale_products;
    }

    public Options[] getOptions() {
        return options;
    }

    public Pack_products getPack_products() {
        return pack_products;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the array stored under the JSON key product_attachments_array.
     */
    public Product_attachments[] getProduct_attachments() {
        return Product_attachments;
    }

    public Product_info[] getProduct_info() {
        return product_info;
    }

    public String getProduct_url() {
        return product_url;
    }

    public String getProduct_youtube_url() {
        return product_youtube_url;
    }

    public String getQuantity() {
        return quantity;
    }

    public Seller_details[] getSeller_info() {
        return seller_info;
    }

    public String getShow_price() {
        return show_price;
    }

    public void setAccessories(Accessories accessories) {
        this.accessories = accessories;
    }

    public void setAllow_out_of_stock(String allow_out_of_stock) {
        this.allow_out_of_stock = allow_out_of_stock;
    }

    public void setAvailable_for_order(String available_for_order) {
        this.available_for_order = available_for_order;
    }

    public void setAveragecomments(String averagecomments) {
        this.averagecomments = averagecomments;
    }

    public void setBooking_calender_data(BookingCalenderData booking_calender_data) {
        this.booking_calender_data = booking_calender_data;
    }

    public void setCartQuantity(int cartQuantity) {
        this.cartQuantity = cartQuantity;
    }

    public void setCombinations(Combinations[] combinations) {
        this.combinations = combinations;
    }

    public void setCustomization_fields(Customization_fields customization_fields) {
        this.customization_fields = customization_fields;
    }

    public void setCustomization_message(String customization_message) {
        this.customization_message = customization_message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setHasAttributes(String hasAttributes) {
        this.hasAttributes = hasAttributes;
    }

    public void setHas_file_customization(String has_file_customization) {
        this.has_file_customization = has_file_customization;
    }

    public void setId_product(String id_product) {
        this.id_product = id_product;
    }

    public void setImages(Images[] images) {
        this.images = images;
    }

    public void setIs_booking_calender_data(int is_booking_calender_data) {
        this.is_booking_calender_data = is_booking_calender_data;
    }

    public void setMinimal_quantity(String minimal_quantity) {
        this.minimal_quantity = minimal_quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew_product(String new_products) {
        this.new_products = new_products;
    }

    public void setOn_sale_product(String on_sale_products) {
        this.on_sale_products = on_sale_products;
    }

    public void setOptions(Options[] options) {
        this.options = options;
    }

    public void setPack_products(Pack_products pack_products) {
        this.pack_products = pack_products;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Inside this setter the bare name Product_attachments refers to the field, not the type,
     * because Java reads an ambiguous name on the left of an assignment as a variable. No this.
     * prefix is needed, and the parameter differs only in its first letter.
     */
    public void setProduct_attachments(Product_attachments[] product_attachments) {
        Product_attachments = product_attachments;
    }

    public void setProduct_info(Product_info[] product_info) {
        this.product_info = product_info;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public void setProduct_youtube_url(String product_youtube_url) {
        this.product_youtube_url = product_youtube_url;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSeller_info(Seller_details[] seller_info) {
        this.seller_info = seller_info;
    }

    public void setShow_price(String show_price) {
        this.show_price = show_price;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public RelatedProducts getRelatedProducts() {
        return relatedProducts;
    }

    public void setRelatedProducts(RelatedProducts relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    /**
     * The plural accessor pair for new_products, equivalent to getNew_product and setNew_product.
     */
    public String getNew_products() {
        return new_products;
    }

    public void setNew_products(String new_products) {
        this.new_products = new_products;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public void setOn_sale_products(String on_sale_products) {
        this.on_sale_products = on_sale_products;
    }

    /**
     * The review count stays a String as sent. It is not tied to any Review array in this class.
     */
    public String getNumberOfReviews() {
        return numberOfReviews;
    }

    public void setNumberOfReviews(String numberOfReviews) {
        this.numberOfReviews = numberOfReviews;
    }

    public String getDisplayReadReviews() {
        return displayReadReviews;
    }

    public void setDisplayReadReviews(String displayReadReviews) {
        this.displayReadReviews = displayReadReviews;
    }

    public String getDisplayWriteReviews() {
        return displayWriteReviews;
    }

    public void setDisplayWriteReviews(String displayWriteReviews) {
        this.displayWriteReviews = displayWriteReviews;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public void setIs_in_wishlist(String is_in_wishlist) {
        this.is_in_wishlist = is_in_wishlist;
    }

    /**
     * Maps the enable_virtual_same_button key. The value is passed through untouched.
     */
    public String getEnableVirtualSameButton() {
        return enableVirtualSameButton;
    }

    public void setEnableVirtualSameButton(String enableVirtualSameButton) {
        this.enableVirtualSameButton = enableVirtualSameButton;
    }
}
