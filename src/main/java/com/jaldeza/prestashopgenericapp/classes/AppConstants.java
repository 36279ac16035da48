/*
 * Central store of app-wide values: platform and store-type names, theme and menu labels,
 * animation durations, keys for passing data between screens, web-service route names and query
 * prefixes, form field types, and lists of currency and right-to-left language codes. Nearly every
 * field is public static and not final, so any class can read or reassign it at run time. Fields
 * built from others, such as the screen codes, apiRoutePrefix, paymentUrl and sellerUrl, are
 * computed once when the class initializes. They keep that text even if their sources change
 * later. The two arrays are final references, yet their elements can still be replaced.
 */
package com.jaldeza.prestashopgenericapp.classes;

public class AppConstants {

    public static String platformAndroid = "android";

    public static String storeTypePrestashop = "prestashop";
    /**
     * Copies the value of storeTypePrestashop when the class initializes; reassigning either field
     * later leaves the other unchanged.
     */
    public static String cmsPrestashop = storeTypePrestashop;
    public static String cmsMagento = "magento";

    public static String themeDefault = "DEFAULT";
    public static String themeOrange = "ORANGE";
    public static String themeGreen = "GREEN";
    public static String themeBlack = "BLACK";
    /**
     * defaultThemeName further down holds the same text CUSTOM as its own literal, not as a
     * reference to this field, so changing one does not change the other.
     */
    public static String themeCustom = "CUSTOM";

    /**
     * Menu labels are English text with spaces and parentheses, held in code rather than as
     * Android string resources.
     */
    public static String menuMyAccount = "My Account";
    public static String menuAboutUs = "About Us";
    public static String menuContactUs = "Contact Us";
    public static String menuCategories = "Categories";
    public static String menuLanguages = "Language(s)";
    public static String menuHome = "Home";

    public static int durationLong = 500;
    public static int durationShort = 200;

    /**
     * Seven fixed page kinds; as an enum this cannot be reassigned like the String fields around
     * it, and reordering the constants changes their ordinal values.
     */
    public static enum PageType {
        PAYMENT_PAGE, LOGIN_PAGE, SIGN_UP_PAGE, ADDRESS_PAGE, CHECKOUT_PAGE, PERSONAL_DETAILS_PAGE, GUEST_LOGIN_PAGE
    };

    // ............ App Code .............
    public static String appVersionCode = "31";
    /**
     * Each screen code is its fixed prefix plus appVersionCode, so with 31 this gives
     * SC_MAIN_ACT_31. The suffix is fixed at class load, and appVersionCode must stay declared
     * above these lines because a forward reference by simple name does not compile.
     */
    public static String screenCodeMain = "SC_MAIN_ACT_" + appVersionCode;
    public static String screenCodeProduct = "SC_PRODUCT_ACT_" + appVersionCode;
    public static String screenCodeCategory = "SC_CATEGORY_ACT_" + appVersionCode;
    public static String screenCodeFilter = "SC_FILTER_ACT_" + appVersionCode;
    public static String screenCodeShoppingCart = "SC_SHOPPING_CART_ACT_" + appVersionCode;
    public static String screenCodeReviewCart = "SC_REVIEW_CART_ACT_" + appVersionCode;
    public static String screenCodeShippingAddress = "SC_SHIPPING_ADDRESS_ACT_" + appVersionCode;
    public static String screenCodePaymentMethod = "SC_PAYMENT_METHOD_ACT_" + appVersionCode;
    public static String screenCodeOrderDetails = "SC_ORDER_DETAILS_ACT_" + appVersionCode;
    public static String screenCodeLogin = "SC_LOGIN_ACT_" + appVersionCode;

    // ............ Keys for data passing .............
    public static String extraCategoryHeading = "headingOfCategoryTitle";
    /**
     * Two category keys exist with different text: this one is camelCase while keyCategoryIdParam
     * below is category_id, so one cannot stand in for the other.
     */
    public static String keyCategoryId = "categoryId";
    public static String keyProductId = "productId";
    public static String keyProductAttributeId = "idProductAttribute";
    public static String keyCartProductRequestJson = "cartProductRequestJson";
    public static String keySearchText = "searchText";

    public static String keyFilterSelectionItem = "filterSelectionItem";
    public static String keyFilterSelection = "filterSelection";

    public static String keyProductImageViewerArray = "productImageViewerArray";
    public static String keyCategoryIdParam = "category_id";
    public static String keyManufacturerId = "manufacturer_id";
    public static String keyShipping = "shipping";
    public static String keyBilling = "billing";
    public static String keyShippingAddressId = "shippingAddressId";
    public static String keyBillingAddressId = "billingAddressId";
    public static String keyAddressId = "addressId";
    public static String keyPpShippings = "pp_shippings";
    public static String keyShippingAddressDetails="shippingAddressDetails";
    public static String keyBillingAddressDetails = "billingAddressDetails";
    public static String keyActivityNameForSuccessfulLogin = "activityNameForSuccessfulLogin";
    /**
     * Despite the upper-case naming, ORDER_DATA, ORDER_TOTAL, CURRENCY_SYMBOL, PAYMENT_CLIENT_ID
     * and PAYMENT_METHOD_MODE are non-final keys like their neighbours.
     */
    public static String ORDER_DATA = "paymentRequestDetails";
    public static String ORDER_TOTAL = "orderTotalPrice";
    public static String keyOrderId = "orderId";
    public static String keyCartId = "cartId";
    public static String keyShippingToReviewCheckout = "shippingToReviewCheckout";
    public static String keyWebViewPageName = "webViewPageName";
    public static String keyWebViewPageLink = "webViewPageLink";
    public static String keyProductOutOfStock = "productOutOfStock";
    public static String keyOrderMessage = "orderMessage";
    public static String keyCurrencyCode = "currencyCode";
    public static String CURRENCY_SYMBOL = "currencySymbol";

    public static String PAYMENT_CLIENT_ID = "clientID";
    public static String keyPushNotification = "pushNotification";
    public static String keySellerId = "sellerId";
    public static String PAYMENT_METHOD_MODE = "environment";

    // ........ App Package Name ............
    public static String appPackageName = "com.jaldeza.prestashopgenericapp";

    // ............ Field Types ..........
    public static String fieldTypeTextField = "textfield";
    /**
     * Field types are lowercase single words, and any String.equals check against them is
     * case-sensitive.
     */
    public static String fieldTypeTextArea = "textarea";
    public static String fieldTypeDateField = "datefield";
    public static String fieldTypeDropdownField = "dropdownfield";
    public static String fieldTypeRadioField = "radiofield";

    // ............ Field Names ..........
    public static String fieldNamePhone = "phone";
    /**
     * phone_mobile is a separate field name from phone, so the two identify different entries.
     */
    public static String fieldNamePhoneMobile = "phone_mobile";

    // ........... Currency Codes ..........
    public static final String[] currencyCodes = {"AUD", "BRL", "CAD", "CZK", "DKK", "EUR", "HKD", "HUF", "ILS", "JPY",
            "MYR", "MXN", "TWD", "NZD", "NOK", "PHP", "PLN", "GBP", "RUB", "SGD", "SEK", "CHF", "THB", "USD"};

    // ............. Shop URL .............
    /**
     * Base URL of the shop web service; the client build stores it as the view-store URL at
     * start, so every route request goes to it. Launchers and tests may overwrite it.
     */
    public static String serverUrl = "https://shop.example/";

    // ............. App Version .............
    public static String appVersion = "1.7";

    // ............. Default Theme Name .............
    public static String defaultThemeName = "CUSTOM";

    // ............. Default Currency Code .............
    public static String defaultCurrencyCode = "INR";

    // ............. Default Language Code .............
    public static String defaultLanguageCode = "en";

    /**
     * Colour text is six hex digits with no leading #, so code that parses the # form has to
     * prepend it.
     */
    public static String colorGreenHex = "00d435";
    public static String colorPinkHex = "eb0058";

    //......... Fonts ............
    public static String fontLightPath = "fonts/DIN-Light.otf";

    // ............. Social App ID ............
    public static String socialAppId = "YOUR_SOCIAL_APP_ID";

    // ............ API Version .............
    public static String apiVersion = "1.7";
    /**
     * Copies apiVersion when the class initializes, as apiRoutePrefix also does; assigning
     * apiVersion later changes neither.
     */
    public static String staticConfigValue = apiVersion;

    // ............. Base String Paths .............
    public static String basePath = "";
    /**
     * Refers to apiVersion by class name, which Java allows even before that field is set. It
     * works because apiVersion is declared above; moving it below would silently embed null. With
     * version 1.7 the prefix ends in version=1.7&route=, so appending routeGetHome gives
     * version=1.7&route=appGetHome.
     */
    public static String apiRoutePrefix = "?fc=module&module=kbmobileapp&controller=ApiCall&version=" + AppConstants.apiVersion + "&route=";
    public static String routeCheckDemoStatus = "appCheckDemoStatus";
    public static String routeGetHome = "appGetHome";
    public static String routeGetCategoryDetails = "appGetCategoryDetails";
    public static String routeGetFilters = "appGetFilters";
    public static String routeGetProductDetails = "appGetProductDetails";
    public static String routeAddToCart = "appAddToCart";
    /**
     * Holds the same route text as routeAddBookingProductToCartAlt. They are separate fields, so
     * reassigning one leaves the other as it was.
     */
    public static String add_booking_product = "appAddBookingProductToCart";
    public static String routeGetCartDetails = "appGetCartDetails";
    public static String routeSaveGiftMessage = "appSaveGiftMessage";
    public static String routeReorder = "appReorder";
    public static String routeApplyDelayShipping = "appApplyDelayShipping";
    public static String routeRemoveDelayShipping = "appRemoveDelayShipping";
    public static String routeAddGiftWrapping = "appAddGiftWrapping";
    public static String routeRemoveGiftWrapping = "appRemoveGiftWrapping";
    public static String routeUpdateCartQuantity = "appUpdateCartQuantity";
    public static String routeApplyVoucher = "appApplyVoucher";
    public static String routeRemoveVoucher = "appRemoveVoucher";
    public static String routeRemoveProduct = "appRemoveProduct";
    public static String routeLogin = "appLogin";
    public static String routeLoginViaEmail = "appLoginViaEmail";
    public static String routeLoginViaPhone = "appLoginViaPhone";
    public static String routeCheckIfContactNumberExists = "appCheckIfContactNumberExists";
    public static String routeSocialLogin = "appSocialLogin";
    public static String routeRegisterUser = "appRegisterUser";
    public static String routeMapEmailWithUuid = "appMapEmailWithUUID";
    public static String routeUpdateProfile = "appUpdateProfile";
    public static String routeGetRegistrationForm = "appGetRegistrationForm";
    public static String routeGetCustomerAddress = "appGetCustomerAddress";
    public static String routeAddAddress = "appAddAddress";
    public static String routeUpdateAddress = "appUpdateAddress";
    public static String routeGetAddressForm = "appGetAddressForm";
    public static String routeGetRegions = "appGetRegions";
    public static String routeCheckout = "appCheckout";
    public static String routeSetShippingMethod = "appSetShippingMethod";
    public static String routeGetOrders = "appGetOrders";
    public static String routeGetOrderDetails = "appGetOrderDetails";
    public static String routeGetWishlist = "appGetWishlist";
    public static String routeAddToWishlist = "appAddToWishlist";
    public static String routeRemoveFromWishlist = "appRemoveWishlist";
    public static String routeForgotPassword = "appForgotPassword";
    public static String routeGetTranslations = "appGetTranslations";
    public static String routeCheckOrderStatus = "appCheckOrderStatus";
    public static String routeCheckLogStatus = "appCheckLogStatus";
    public static String routeGuestRegistration = "appGuestRegistration";
    /**
     * Despite the _URL suffix, this and PAYMENT_CONFIRMATION_URL hold bare route names in the same
     * form as the route fields above.
     */
    public static String PAYMENT_METHODS_URL = "appGetMobilePaymentMethods";
    public static String PAYMENT_CONFIRMATION_URL = "appCreateOrder";
    /**
     * Starts with an upper-case A, unlike the other route fields; keep the exact case when editing
     * it.
     */
    public static String routeGetTopCategories = "AppGetTopCategories";
    public static String routeGetRoomDetailsPage = "appGetRoomDetailsPage";
    public static String routeSearchByImage = "appSearchByImage";
    public static String routeGetProductReviews = "appGetProductReviews";
    public static String routeSaveProductReview = "appSaveProductReview";
    public static String routeFcmRegister = "appFCMregister";
    public static String routeCheckLiveChatSupportStatus = "appCheckLiveChatSupportStatus";
    public static String routeGetConfig = "appGetConfig";
    public static String routeHandleDeepLink = "appHandleDeepLink";

    /**
     * Concatenated from basePath at class load, so with basePath empty the result begins with
     * /index.php. Reassigning basePath afterwards does not change it. The text ends in version=.
     */
    public static String paymentUrl = basePath + "/index.php?fc=module&module=kbmobileapp&controller=AppPayment&version=";

    /**
     * Differs from paymentUrl only in the controller name, AppSeller instead of AppPayment, and
     * shares its class-load dependence on basePath.
     */
    public static String sellerUrl = basePath + "/index.php?fc=module&module=kbmobileapp&controller=AppSeller&version=";

    // ............. String Seller Paths ..............
    public static String routeGetSellers = "appGetSellers";
    public static String routeGetSellerProducts = "appGetSellerProducts";
    public static String routeGetSellerReviews = "appGetSellerReviews";
    public static String routeSaveSellerReview = "appSaveSellerReview";

    public static String installModuleUrl = "http://www.appbuilder.example/prestashop-android-mobile-app-builder-free";
    public static String sellerRedirectPath = "kbmobileappsellerredirect";

    // ............. GDPR Paths .............
    public static String routeGetGdprDataInformation = "appGetGDPRDataInformation";
    public static String routeDeleteGdprUserData = "appDeleteGDPRUserData";
    /**
     * Unlike the bare route names, this holds a whole query with the route already inside and
     * version= as its last parameter, and it is not built from apiVersion.
     */
    public static String routeUpdateLangPage = "?fc=module&module=kbmobileapp&controller=ApiCall&route=AppUpdateLangPage&version=";

    // ............. Travel Booking Paths .............
    public static String routeValidateBookingData = "appValidateBookingData";
    /**
     * Same route value as add_booking_product.
     */
    public static String routeAddBookingProductToCartAlt = "appAddBookingProductToCart";

    // ........... RTL Language Codes ..........
    public static final String[] rtlLanguageCodes = {"ar", "arc", "dv", "fa", "ha", "he", "khw", "ks", "ku", "ps", "ur", "yi"};

    /**
     * keyImageSearchText, keySearchResult and keySearchText are three different key strings, so
     * values stored under one are not found under another.
     */
    public static String keyImageSearchText = "imageSearchText";

    public static String keySearchResult = "searchResult";
}
