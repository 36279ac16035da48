/*
 * Application subclass that holds the app's shared in-memory state: login flags, user details,
 * cart and session values, store settings, category and tab-bar data, and one progress dialog.
 * onCreate sets up the font override, analytics, the saved locale and crash reporting before any
 * screen runs. loadSettings refills the login and cart fields from AppPreferences and resets
 * coupon, voucher, shipping method and the Google profile fields to empty strings. Most members
 * are plain getters and setters with no checks, so a field reads null, false or zero until
 * something sets it.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldeza.prestashopgenericapp.fragments.FilterFragment;
import com.jaldeza.prestashopgenericapp.models.gdpr.GdprConfig;
import com.jaldeza.prestashopgenericapp.models.home.RecursiveCategoryItem;
import com.jaldeza.prestashopgenericapp.models.home.TabBar;
import com.jaldeza.prestashopgenericapp.network.FontLoader;

import java.util.ArrayList;
import java.util.HashMap;

import io.fabric.sdk.android.Fabric;

public class GlobalClass extends Application {

    /**
     * Filled by loadSettings from the stored recent search results.
     */
    public ArrayList<String> selectedIds;
    public ArrayList<FilterFragment.FragmentItem> fragmentItems;
    /**
     * Boxed, so it is null until set; unboxing that null from getImageSearchEnabled into a boolean
     * throws NullPointerException.
     */
    public Boolean imageSearchEnabled;
    private GdprConfig gdprConfig;
    /**
     * The one dialog showProgress may have open; hideProgress dismisses it and sets it back to
     * null.
     */
    private MaterialDialog progressDialog;
    private String bottomNavigationStatus;
    private TabBar tabBar;
    private ArrayList<RecursiveCategoryItem> categories;
    private boolean loggedIn;
    private boolean googleLogin;
    private boolean facebookLogin;
    private boolean guestLogin;
    private boolean emailLogin;
    private String email;
    private String userImageUri;
    private String appVersion;
    private boolean restartRequired;
    private String storeName;
    private int screenWidth;
    /**
     * Written through setCartSessionMap and read through getProductShippings.
     */
    private HashMap<String, String> productShippings;
    /**
     * Filled by loadSettings from the stored cart items list.
     */
    private ArrayList<String> cartItemsList;
    private String sessionData;
    /**
     * Set by loadSettings to the device's Settings.Secure.ANDROID_ID.
     */
    private String cartSessionId;
    private HashMap<String, String> cachedParams;
    private String voucher;
    private String couponCode;
    private String storeId;
    private String shippingMethodCode;
    /**
     * Filled by loadSettings from the stored cart item count and changed through setCartCount.
     */
    private int cartCount;
    private boolean addToCartRedirect;
    private HashMap<String, String> extraParams;
    /**
     * Written by setGoogleUserImage and read by getLoginImageUrl; loadSettings clears it to an
     * empty string.
     */
    private String loginImageUrl;
    /**
     * Written by setGoogleUserName and read by getLoginName; loadSettings clears it to an empty
     * string.
     */
    private String loginName;
    private String userName;
    /**
     * Zero until setWishlistCount is called; loadSettings does not restore it.
     */
    private int wishlistCount;
    private String socialLoginId;
    private String cartDetails;
    private boolean refreshCart;

    /**
     * context must be this Application object, as returned by getApplicationContext(); any other
     * Context fails the cast with ClassCastException. The fields change only through setters, so
     * preference changes show up here only after another call.
     */
    public static void loadSettings(Context context) {
        GlobalClass globalClass = ((GlobalClass) context);
        globalClass.setLoggedIn(AppPreferences.isLoggedIn(context));
        globalClass.setGoogleLogin(AppPreferences.isLoginGoogle(context));
        globalClass.setFacebookLogin(AppPreferences.isFacebookLogin(context));
        globalClass.setGuestLogin(AppPreferences.isLoginGuest(context));
        globalClass.setEmailLogin(AppPreferences.isLoginRegisteredUser(context));
        globalClass.setUserEmail(AppPreferences.getLoginUserEmail(context));
        globalClass.setUserImageUri(AppPreferences.getProfileImageUrl(context));
        globalClass.setCartCount(AppPreferences.getCartItemCount(context));
        globalClass.setSelectedIds(AppPreferences.getRecentSearchResults(context));
        globalClass.setCartItemsList(AppPreferences.getCartItemsList(context));
        globalClass.setSessionData(AppPreferences.getCartSessionData(context));
        // Taken from the device's ANDROID_ID on each load rather than from AppPreferences.
        globalClass.setCartSessionId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Coupon, voucher and shipping method are reset on each load instead of being restored
        // from preferences.
        globalClass.setCouponCode("");
        globalClass.setVoucher("");
        globalClass.setShippingMethodCode("");
        globalClass.setGoogleUserImage("");
        globalClass.setGoogleUserName("");
        // Fresh empty maps drop any extra or cached parameters gathered before this reload.
        globalClass.setExtraParams(new HashMap<String, String>());
        globalClass.setCachedParams(new HashMap<String, String>());

        // The existing product shipping map survives a reload; a new map is made only when none
        // exists.
        if (globalClass.getProductShippings() == null)
            globalClass.setCartSessionMap(new HashMap<String,String>());
    }

    public String getBottomNavigationStatus() {
        return bottomNavigationStatus;
    }

    /**
     * Returns the tab bar stored by setTabBar.
     */
    public TabBar getBottomNavigationSettings() {
        return this.tabBar;
    }

    public ArrayList<RecursiveCategoryItem> getCategories() {
        return this.categories;
    }

    /**
     * Requires AnalyticsTrackers.initialize to have run, which onCreate does. Calling this before
     * then throws IllegalStateException.
     */
    public synchronized Tracker getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
    }

    /**
     * hide and dismiss run only for a dialog that is still showing. Any exception is swallowed and
     * the field is cleared regardless, so a second call does nothing.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        progressDialog = null;
    }

    public Boolean getImageSearchEnabled() {
        return imageSearchEnabled;
    }

    public void setCartCount(int priceCount) {
        cartCount = priceCount;
    }

    public void showProgress(Activity activity) {
        // Closing the previous dialog first keeps at most one progress dialog open.
        hideProgress();
        try {
            // Title and content use localized strings. cancelable(false) stops back or outside
            // taps from closing it, and progress(true, 0) makes it an indeterminate spinner.
            // Failures while building or showing are swallowed.
            progressDialog = new MaterialDialog.Builder(activity).title(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_wait))
                    .content(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_loading)).cancelable(false)
                    .progress(true, 0)
                    .build();
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public void setGdprConfig(GdprConfig setgdprConfig) {
        this.gdprConfig = setgdprConfig;
    }

    public void setTabBar(TabBar otpConfig) {
        this.tabBar = otpConfig;
    }

    public void setImageSearchEnabled(Boolean imageSearchEnabled) {
        this.imageSearchEnabled = imageSearchEnabled;
    }

    public void setShippingMethodCode(String shippingMethodCode) {
        this.shippingMethodCode = shippingMethodCode;
    }

    /**
     * Builds one event hit from the three strings and sends it through the APP tracker returned by
     * getTracker.
     */
    public void trackEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Replaces the map returned by getProductShippings.
     */
    public void setCartSessionMap(HashMap<String, String> params) {
        this.productShippings = params;
    }

    public void setGuestLogin(boolean guestLogin) {
        this.guestLogin = guestLogin;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, after super and before onCreate, so classes in secondary
        // dex files can load on platforms without native multidex support.
        MultiDex.install(this);
    }

    public GdprConfig getGdprSettings() {
        // Lazily creates a default config with status "0" and empty terms HTML, so this never
        // returns null.
        if (this.gdprConfig == null) {
            this.gdprConfig = new GdprConfig();
            this.gdprConfig.setStatus("0");
            this.gdprConfig.setTermsAndConditionsHtml("");
        }
        return this.gdprConfig;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setFragmentItems(ArrayList<FilterFragment.FragmentItem> fragmentItems) {
        this.fragmentItems = fragmentItems;
    }

    public void setExtraParams(HashMap<String, String> extra_params) {
        this.extraParams = extra_params;
    }

    public void setEmailLogin(boolean emailLogin) {
        this.emailLogin = emailLogin;
    }

    public HashMap<String, String> getProductShippings() {
        return this.productShippings;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public void setCartItemsList(ArrayList<String> cartItemsList) {
        this.cartItemsList = cartItemsList;
    }

    public void setCachedParams(HashMap<String, String> cachedParams) {
        this.cachedParams = cachedParams;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public int getCartCount() {
        return cartCount;
    }

    public void setCartSessionId(String cartSessionId) {
        this.cartSessionId = cartSessionId;
    }

    public void setCategoryTree(ArrayList<RecursiveCategoryItem> categoryTree) {
        this.categories = categoryTree;
    }

    public void setGoogleLogin(boolean googleLogin) {
        this.googleLogin = googleLogin;
    }

    public String getShippingMethodCode() {
        return this.shippingMethodCode;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    public void setFacebookLogin(boolean facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }

    public String getVoucher() {
        return this.voucher;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setAddToCartRedirect(boolean addToCartRedirect) {
        this.addToCartRedirect = addToCartRedirect;
    }

    public String getCartSessionId() {
        return this.cartSessionId;
    }

    public void setUserEmail(String email) {
        this.email = email;
    }

    public String getSessionData() {
        return this.sessionData;
    }

    public void setUserImageUri(String userImageUri) {
        this.userImageUri = userImageUri;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setGoogleUserImage(String loginImageUrl) {
        this.loginImageUrl = loginImageUrl;
    }

    public boolean isGuestLogin() {
        return guestLogin;
    }

    public void setGoogleUserName(String loginName) {
        this.loginName = loginName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setBottomNavigationStatus(String bottomNavigationStatus) {
        this.bottomNavigationStatus = bottomNavigationStatus;
    }

    public boolean isEmailLogin() {
        return emailLogin;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the value set by setUserImageUri, which loadSettings fills from the stored profile
     * image URL.
     */
    public String getCustomerImageUrl() {
        return userImageUri;
    }

    /**
     * Trackers are initialized exactly once here, and a second initialize would throw. The font
     * override runs before any view is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces Typeface's SERIF default with the asset font named in preferences; on failure
        // FontLoader only logs.
        FontLoader.overrideFont(getApplicationContext(), "SERIF", AppPreferences.getFontType(getApplicationContext()));
        AnalyticsTrackers.initialize(this);
        // Builds the APP tracker now so later getTracker calls return the cached instance.
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
        CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));

        // Crashlytics starts last, so a failure in the steps above happens before crash reporting
        // is active.
        Fabric.with(this, new Crashlytics());
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isGoogleLogin() {
        return googleLogin;
    }

    public boolean isFacebookLogin() {
        return facebookLogin;
    }

    public ArrayList<String> getSelectedIds() {
        return this.selectedIds;
    }

    public ArrayList<FilterFragment.FragmentItem> getFragmentItems() {
        return fragmentItems;
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    public String getLoginImageUrl() {
        return loginImageUrl;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public boolean isAddToCartRedirect() {
        return addToCartRedirect;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * True when the stored session data is set and not empty.
     */
    public boolean hasSession() {
        return sessionData != null && !sessionData.isEmpty();
    }

    /**
     * Google and Facebook sign-ins count as social logins.
     */
    public boolean isSocialLogin() {
        return googleLogin || facebookLogin;
    }

    /**
     * Returns the value set by setUserName; loadSettings does not fill it.
     */
    public String getCustomerName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getWishlistCount() {
        return wishlistCount;
    }

    public void setWishlistCount(int wishlistCount) {
        this.wishlistCount = wishlistCount;
    }

    public void setSocialLoginId(String socialLoginId) {
        this.socialLoginId = socialLoginId;
    }

    public void setCartDetails(String cartDetails) {
        this.cartDetails = cartDetails;
    }

    public void setRefreshCart(boolean refreshCart) {
        this.refreshCart = refreshCart;
    }
}
