/*
 * Holds the home screen payload that Gson fills from the JSON keys in the annotations: theme
 * colours, feature flags, menus, product sections, banners and other settings. Flags are stored as
 * strings, not booleans, and no getter converts, validates or defaults them, so any absent key
 * reads back as null and callers must compare the raw text. List-shaped data uses arrays. Unlike
 * the banner classes, this class does not implement Serializable.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

public class Home {

    /**
     * Colour and flag fields are raw strings taken straight from the JSON; nothing here parses a
     * colour or checks a flag value.
     */
    @SerializedName(value = "add_to_cart_redirect_enabled")
    private String addToCartRedirectEnabled;
    @SerializedName(value = "app_background_color")
    private String appBackgroundColor;
    @SerializedName(value = "app_button_color")
    private String appButtonColor;
    @SerializedName(value = "app_button_text_color")
    private String appButtonTextColor;
    @SerializedName(value = "app_theme_color")
    private String appThemeColor;
    /**
     * Gson builds these nested objects and arrays recursively; an absent key leaves the field null
     * rather than an empty object or array.
     */
    @SerializedName(value = "bsproducts")
    private Bsproducts bsproducts;
    @SerializedName(value = "cms_links")
    private Cms_links[] cms_links;
    @SerializedName(value = "contact_us_available")
    private String contact_us_available;
    @SerializedName(value = "contact_us_link")
    private String contact_us_link;
    @SerializedName(value = "currencies")
    private Currencies currencies;
    @SerializedName(value = "display_logo_on_title_bar")
    private String displayLogoOnTitleBar;
    /**
     * The keys here mix snake_case with other casing, such as "fontStyle", "Menu_Categories" and
     * "tabBar". Gson matches them exactly, so each annotation string must keep its casing.
     */
    @SerializedName(value = "fontStyle")
    private String fontStyle;
    @SerializedName(value = "fproducts")
    private Fproducts fproducts;
    @SerializedName(value = "is_customer_seller")
    private String isCustomerSeller;
    @SerializedName(value = "is_marketplace")
    private String isMarketplace;
    @SerializedName(value = "is_phone_number_mandatory")
    private String isPhoneNumberMandatory;
    @SerializedName(value = "is_phone_number_registration_enabled")
    private String isPhoneNumberRegistrationEnabled;
    @SerializedName(value = "is_seller_registration_enabled")
    private String isSellerRegistrationEnabled;
    @SerializedName(value = "is_tabbar_enabled")
    private String isTabBarEnabled;
    @SerializedName(value = "languages")
    private Language languages;
    /**
     * This field has no access modifier, so other classes in the same package can read or replace
     * it without going through the accessors.
     */
    @SerializedName(value = "Menu_Categories")
    Menu_Categories[] Menu_Categories;
    @SerializedName(value = "menu_items")
    private Menu_items[] menu_items;
    @SerializedName(value = "menu_items_webview")
    private Menu_items_webview[] menu_items_webview;
    @SerializedName(value = "newproducts")
    private Newproducts newproducts;
    /**
     * spinWinResponse holds the nested object for the "spin_win_response" key; this class only
     * stores and returns it.
     */
    @SerializedName(value = "spin_win_response")
    private SpinWinResponse spinWinResponse;
    @SerializedName(value = "sproducts")
    private Sproducts sproducts;
    @SerializedName(value = "tabBar")
    private TabBar tabBar;
    @SerializedName(value = "title_bar_logo_url")
    private String titleBarLogoUrl;
    @SerializedName(value = "topbanner")
    private Topbanner topbanner;
    /**
     * topbanner and topslider come from separate keys and have separate types; each is null when
     * its key is missing.
     */
    @SerializedName(value = "topslider")
    private Topslider topslider;
    @SerializedName(value = "wishlist_active")
    private String wishlist_active;

    /**
     * Leaves every field null; Gson uses this constructor and then assigns the keys present in the
     * JSON.
     */
    public Home() {
    }

    public String getAddToCartRedirectEnabled() {
        return addToCartRedirectEnabled;
    }

    public String getAppBackgroundColor() {
        return appBackgroundColor;
    }

    public String getAppButtonColor() {
        return appButtonColor;
    }

    public String getAppButtonTextColor() {
        return appButtonTextColor;
    }

    public String getAppThemeColor() {
        return appThemeColor;
    }

    public Bsproducts getBsproducts() {
        return bsproducts;
    }

    /**
     * Arrays are returned as the stored reference, so changing an element through the result
     * changes this Home.
     */
    public Cms_links[] getCms_links() {
        return cms_links;
    }

    public String getContact_us_available() {
        return contact_us_available;
    }

    public String getContact_us_link() {
        return contact_us_link;
    }

    public Currencies getCurrencies() {
        return currencies;
    }

    public String getDisplayLogoOnTitleBar() {
        return displayLogoOnTitleBar;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public Fproducts getFproducts() {
        return fproducts;
    }

    /**
     * Despite the "is" prefix, this returns the raw String, which may be null, not a boolean.
     */
    public String isCustomerSeller() {
        return isCustomerSeller;
    }

    public String isMarketplace() {
        return isMarketplace;
    }

    public String getIsPhoneNumberMandatory() {
        return isPhoneNumberMandatory;
    }

    public String getIsPhoneNumberRegistrationEnabled() {
        return isPhoneNumberRegistrationEnabled;
    }

    public String isSellerRegistrationEnabled() {
        return isSellerRegistrationEnabled;
    }

    /**
     * Returns the text stored for is_tabbar_enabled. getTabBar returns the tab bar object, which
     * is set independently, so one can be present without the other.
     */
    public String getIsTabBarEnabled() {
        return isTabBarEnabled;
    }

    public Language getLanguages() {
        return languages;
    }

    public Menu_Categories[] getMenu_Categories() {
        return Menu_Categories;
    }

    public Menu_items[] getMenu_items() {
        return menu_items;
    }

    public Menu_items_webview[] getMenu_items_webview() {
        return menu_items_webview;
    }

    public Newproducts getNewproducts() {
        return newproducts;
    }

    public SpinWinResponse getSpinWinResponse() {
        return spinWinResponse;
    }

    public Sproducts getSproducts() {
        return sproducts;
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public String getTitleBarLogoUrl() {
        return titleBarLogoUrl;
    }

    public Topbanner getTopbanner() {
        return topbanner;
    }

    public Topslider getTopslider() {
        return topslider;
    }

    /**
     * wishlist_active keeps its snake_case name in both the field and its accessors, unlike most
     * of the string settings above.
     */
    public String getWishlist_active() {
        return wishlist_active;
    }

    public void setAddToCartRedirectEnabled(String addToCartRedirectEnabled) {
        this.addToCartRedirectEnabled = addToCartRedirectEnabled;
    }

    public void setAppBackgroundColor(String appBackgroundColor) {
        this.appBackgroundColor = appBackgroundColor;
    }

    public void setAppButtonColor(String appButtonColor) {
        this.appButtonColor = appButtonColor;
    }

    public void setAppButtonTextColor(String appButtonTextColor) {
        this.appButtonTextColor = appButtonTextColor;
    }

    public void setAppThemeColor(String appThemeColor) {
        this.appThemeColor = appThemeColor;
    }

    public void setBsproducts(Bsproducts bsproducts) {
        this.bsproducts = bsproducts;
    }

    public void setCms_links(Cms_links[] cms_links) {
        this.cms_links = cms_links;
    }

    public void setContact_us_available(String contact_us_available) {
        this.contact_us_available = contact_us_available;
    }

    public void setContact_us_link(String contact_us_link) {
        this.contact_us_link = contact_us_link;
    }

    public void setCurrencies(Currencies currencies) {
        this.currencies = currencies;
    }

    /**
     * Setters without "is" in their name, like this one, still write the is-prefixed field. Gson
     * reads and writes fields directly, so these method names do not affect the JSON keys.
     */
    public void setCustomerSeller(String customerSeller) {
        isCustomerSeller = customerSeller;
    }

    public void setDisplayLogoOnTitleBar(String displayLogoOnTitleBar) {
        this.displayLogoOnTitleBar = displayLogoOnTitleBar;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFproducts(Fproducts fproducts) {
        this.fproducts = fproducts;
    }

    public void setIsPhoneNumberMandatory(String isPhoneNumberMandatory) {
        this.isPhoneNumberMandatory = isPhoneNumberMandatory;
    }

    public void setIsPhoneNumberRegistrationEnabled(String isPhoneNumberRegistrationEnabled) {
        this.isPhoneNumberRegistrationEnabled = isPhoneNumberRegistrationEnabled;
    }

    public void setIsTabBarEnabled(String isTabBarEnabled) {
        this.isTabBarEnabled = isTabBarEnabled;
    }

    public void setLanguages(Language languages) {
        this.languages = languages;
    }

    public void setMarketplace(String marketplace) {
        isMarketplace = marketplace;
    }

    /**
     * Stores the array reference as given; no copy is made.
     */
    public void setMenu_Categories(Menu_Categories[] menu_Categories) {
        this.Menu_Categories = menu_Categories;
    }

    public void setMenu_items(Menu_items[] menu_items) {
        this.menu_items = menu_items;
    }

    public void setMenu_items_webview(Menu_items_webview[] menu_items_webview) {
        this.menu_items_webview = menu_items_webview;
    }

    public void setNewproducts(Newproducts newproducts) {
        this.newproducts = newproducts;
    }

    /**
     * Writes isSellerRegistrationEnabled, which the getter of the same name returns unchanged.
     */
    public void setSellerRegistrationEnabled(String sellerRegistrationEnabled) {
        isSellerRegistrationEnabled = sellerRegistrationEnabled;
    }

    public void setSpinWinResponse(SpinWinResponse spinWinResponse) {
        this.spinWinResponse = spinWinResponse;
    }

    public void setSproducts(Sproducts sproducts) {
        this.sproducts = sproducts;
    }

    public void setTabBar(TabBar tabBar) {
        this.tabBar = tabBar;
    }

    public void setTitleBarLogoUrl(String titleBarLogoUrl) {
        this.titleBarLogoUrl = titleBarLogoUrl;
    }

    public void setTopbanner(Topbanner topbanner) {
        this.topbanner = topbanner;
    }

    public void setTopslider(Topslider topslider) {
        this.topslider = topslider;
    }

    /**
     * Like the other setters, this stores the value without checks, so passing null clears the
     * field.
     */
    public void setWishlist_active(String wishlist_active) {
        this.wishlist_active = wishlist_active;
    }
}
