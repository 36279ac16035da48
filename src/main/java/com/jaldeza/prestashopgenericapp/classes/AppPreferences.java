/*
 * Stores the app's login, cart, storefront, theme and feature settings as key/value pairs in one
 * private SharedPreferences file named "AppPrefrences". Every method is static and opens that file
 * again through the Context it is given, so screens share state only through the stored values.
 * Each getter returns a fixed default until its matching setter has run. Most setters write with
 * commit, which blocks until the file is written; a few use apply, which updates memory at once
 * and writes to disk in the background. Saving the cart session also calls
 * CommonMethods.registerFcmToken, and small lists are packed into single strings as
 * comma-separated text, separator-prefixed text or Gson JSON.
 */
package com.jaldeza.prestashopgenericapp.classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The only fields are key constants; all state lives in SharedPreferences, so there is no
 * in-memory cache that could drift from the stored values.
 */
public class AppPreferences {

    /**
     * These strings are the keys written to disk, so renaming one makes earlier stored values
     * unreachable and its getter falls back to its default; note that IS_GOOGLE_LOGIN maps to
     * "IsLoginGoogle".
     */
    private static final String IS_FACEBOOK_LOGIN = "IsFacebookLogin";
    private static final String IS_GOOGLE_LOGIN = "IsLoginGoogle";
    private static final String IS_LOGIN = "IsLogin";
    private static final String IS_LOGIN_GUEST = "IsLoginGuest";
    private static final String IS_LOGIN_REGISTERED_USER = "IsLoginRegisteredUser";
    private static final String LOGIN_USER_EMAIL = "LoginUserEmail";
    private static final String LOGIN_USER_IMAGE_URI = "LoginUserImageURI";


    /**
     * Reads false until setGoogleLogin(context, true) has been stored; this flag is separate from
     * IS_LOGIN, so isLoggedIn is unaffected by it.
     */
    public static boolean isLoginGoogle(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean(IS_GOOGLE_LOGIN, false);
    }

    /**
     * Only this flag changes; the caller must also update setLoginStatus and the other login-type
     * flags, because nothing in this class keeps them consistent.
     */
    public static void setGoogleLogin(Context context, boolean login) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_GOOGLE_LOGIN, login);
        editor.commit();
    }

    public static boolean isFacebookLogin(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean(IS_FACEBOOK_LOGIN, false);
    }

    /**
     * Facebook session flag, independent of the isFacebookLoginEnabled toggle further down.
     */
    public static void setFacebookLogin(Context context, boolean login) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_FACEBOOK_LOGIN, login);
        editor.commit();
    }

    public static boolean isLoginGuest(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean(IS_LOGIN_GUEST, false);
    }

    /**
     * Guest flag stored on its own; setting it does not clear the registered-user, Google or
     * Facebook flags.
     */
    public static void setLoginGuest(Context context, boolean login) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_LOGIN_GUEST, login);
        editor.commit();
    }

    /**
     * Writes the same key that isLoginRegisteredUser reads, so these two methods form a pair
     * despite their differing names.
     */
    public static void setEmailLogin(Context context, boolean login) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_LOGIN_REGISTERED_USER, login);
        editor.commit();
    }

    public static boolean isLoginRegisteredUser(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean(IS_LOGIN_REGISTERED_USER, false);
    }

    /**
     * The general login flag; it is true only after setLoginStatus(context, true), whichever
     * login-type flag is also set.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean(IS_LOGIN, false);
    }

    public static void setLoginStatus(Context context, boolean login) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_LOGIN, login);
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored; the count is whatever the caller last saved and is not
     * derived from getCartItemsList.
     */
    public static int getCartItemCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getInt("CartItemCount", 0);
    }

    /**
     * Any int, including a negative one, is stored unchanged.
     */
    public static void setCartItemCount(Context context, int ItemsCount) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putInt("CartItemCount", ItemsCount);
        editor.commit();
    }

    public static int getWishlistItemCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getInt("WishlistItemCount", 0);
    }

    public static void setWishlistItemCount(Context context, int ItemsCount) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putInt("WishlistItemCount", ItemsCount);
        editor.commit();
    }

    /**
     * Returns an empty string when no session has been saved; both cart-session savers treat that
     * the same as an unchanged session.
     */
    public static String getCartSessionData(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("CartSessionData", "");
    }

    /**
     * Makes the same decision as saveCartSession, but passes a null Activity to
     * CommonMethods.registerFcmToken.
     */
    public static void saveCartSessionWithoutActivity(Context context, String data) {
        // The comparison must run before the write below, because getCartSessionData still returns
        // the old value here; it ignores case, so a stored "abc1" and a new "ABC1" count as
        // unchanged.
        if (data.equalsIgnoreCase(getCartSessionData(context)) || data.equalsIgnoreCase("")) {
            // For unchanged or empty data, the token is registered again only while
            // fcmLoggedOnServer is false, so a repeat save after the flag is set makes no call.
            if (!isFcmLoggedOnServer(context)) {
                CommonMethods.registerFcmToken(null, context, data);
            }
        } else {
            // Session data that differs from the stored value always triggers registration with
            // the new data.
            CommonMethods.registerFcmToken(null, context, data);
        }
        // The data is stored in every branch, so an empty string overwrites and clears the
        // previous session value.
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("CartSessionData", data);
        editor.commit();
    }

    /**
     * Passes the activity to registerFcmToken together with the context and data; otherwise it
     * matches saveCartSessionWithoutActivity step for step.
     */
    public static void saveCartSession(Activity activity, Context context, String data) {
        if (data.equalsIgnoreCase(getCartSessionData(context)) || data.equalsIgnoreCase("")) {
            if (!isFcmLoggedOnServer(context)) {
                CommonMethods.registerFcmToken(activity, context, data);
            }
        } else {
            CommonMethods.registerFcmToken(activity, context, data);
        }
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("CartSessionData", data);
        editor.commit();
    }

    /**
     * Returns a new list on each call, and a missing or empty stored value gives an empty list;
     * for example, a stored "12,7," splits to ["12","7"], because String.split drops the trailing
     * empty piece left by the final comma.
     */
    public static ArrayList<String> getCartItemsList(Context context) {
        ArrayList guestCartProductIdsList = new ArrayList();
        String cartItemsList = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).getString("cartItemsList", null);
        if (cartItemsList != null && !cartItemsList.isEmpty()) {
            // The result is copied into a new ArrayList because Arrays.asList returns a fixed-size
            // view that throws on add or remove.
            guestCartProductIdsList = new ArrayList(Arrays.asList(cartItemsList.split(",")));
        }
        return guestCartProductIdsList;
    }

    /**
     * Each element's string form is followed by a comma, so ["12","7"] becomes "12,7,". An empty
     * list writes nothing and the previous stored list survives, and a null list throws on size().
     * An element that contains a comma comes back as extra entries when read.
     */
    public static void setCartItemsList(Context context, ArrayList cartItemsList) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        if (cartItemsList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cartItemsList.size(); i++) {
                builder.append(cartItemsList.get(i)).append(",");
            }
            editor.putString("cartItemsList", builder.toString());
        }
        // Commits even when nothing was put, which writes an empty edit.
        editor.commit();
    }

    /**
     * Stored as free text rather than a boolean, with "" meaning never set; callers compare the
     * string themselves.
     */
    public static String getWishlistActiveStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("wishlistActiveStatus", "");
    }

    /**
     * Stores the string unchanged and does not check its value.
     */
    public static void setWishlistActiveStatus(Context context, String wishlistActiveStatus) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("wishlistActiveStatus", wishlistActiveStatus);
        editor.commit();
    }

    /**
     * Reads the key that setGuestCheckoutEnabled writes, returning "" until that setter runs.
     */
    public static String getGuestCheckoutAllowed(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("guestCheckoutAllowed", "");
    }

    public static void setGuestCheckoutEnabled(Context context, String guestAllowed) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("guestCheckoutAllowed", guestAllowed);
        editor.commit();
    }

    /**
     * Defaults to "en" when unset, as getDefaultLanguageCode does, but the two keys are
     * independent: changing the current code leaves the default code as it was.
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("languageCode", "en");
    }

    /**
     * Does not check the code; any string, including "", is stored.
     */
    public static void setLanguageCode(Context context, String languageCode) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("languageCode", languageCode);
        editor.commit();
    }

    /**
     * The current and default currency ids use separate keys; both return "" until set, and
     * setting one leaves the other unchanged.
     */
    public static String getCurrencyId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("currencyId", "");
    }

    public static void setCurrencyId(Context context, String currencyId) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("currencyId", currencyId);
        editor.commit();
    }

    public static void setDefaultCurrencyId(Context context, String currencyId) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("defaultCurrencyId", currencyId);
        editor.commit();
    }

    public static String getDefaultCurrencyId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("defaultCurrencyId", "");
    }

    public static String getDefaultLanguageCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("defaultLanguageCode", "en");
    }

    public static void setDefaultLanguageCode(Context context, String languageCode) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("defaultLanguageCode", languageCode);
        editor.commit();
    }

    /**
     * The currency code has its own key, separate from currencyId, so the two can disagree if a
     * caller updates only one.
     */
    public static String getCurrencyCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("currencyCode", "");
    }

    public static void setCurrencyCode(Context context, String currencyCode) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("currencyCode", currencyCode);
        editor.commit();
    }

    /**
     * Reads "loginUserName", the key that setCustomerName writes.
     */
    public static String getProfileName(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("loginUserName", "");
    }

    public static void setCustomerName(Context context, String userName) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("loginUserName", userName);
        editor.commit();
    }

    public static String getLoginUserEmail(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString(LOGIN_USER_EMAIL, "");
    }

    /**
     * The value is stored under the email key and returned by getLoginUserEmail, whatever the
     * parameter is called.
     */
    public static void setLoginUserEmail(Context context, String userName) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString(LOGIN_USER_EMAIL, userName);
        editor.commit();
    }

    /**
     * Reads the key that setLoginUserImageUri writes, returning "" when nothing is stored.
     */
    public static String getProfileImageUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString(LOGIN_USER_IMAGE_URI, "");
    }

    public static void setLoginUserImageUri(Context context, String imageUri) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString(LOGIN_USER_IMAGE_URI, imageUri);
        editor.commit();
    }

    /**
     * Reads any string key in the same file, so "fcmId" here returns the same value as getFcmId. A
     * key stored as a boolean or int makes SharedPreferences throw ClassCastException.
     */
    public static String getStringValue(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Uses apply rather than commit, so later reads in this process see the value at once, while
     * the disk write happens in the background.
     */
    public static void saveString(Context context, String key, String value) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Both cart-session savers check this flag, and while it is false every save registers the
     * token again.
     */
    public static boolean isFcmLoggedOnServer(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("fcmLoggedOnServer", false);
    }

    /**
     * Stored with commit, so the next save in the same process already sees the new value.
     */
    public static void setFcmLoggedOnServer(Context context, boolean loggedOn) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("fcmLoggedOnServer", loggedOn);
        editor.commit();
    }

    /**
     * Stored as a boolean, so reading it back needs a boolean accessor; getStringValue would throw
     * for this key.
     */
    public static void setCartIconFlag(Context context, boolean cartIconFlag) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("cartIconFlag", cartIconFlag);
        editor.commit();
    }


    /**
     * The last-viewed store URL uses a key separate from getViewStoreUrl's "viewStoreURL", and
     * setting one does not update the other.
     */
    public static String getLastViewYourStoreUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("lastViewYourStoreURL", "");
    }

    public static void setLastViewYourStoreUrl(Context context, String lastStoreUrl) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("lastViewYourStoreURL", lastStoreUrl);
        editor.commit();

    }

    /**
     * Returns "" until setLastViewYourStoreMobileNumber stores a value.
     */
    public static String getLastViewYourStoreMobileNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("lastViewYourStoreMobileNumber", "");
    }

    public static void setLastViewYourStoreMobileNumber(Context context, String lastMobileNumber) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("lastViewYourStoreMobileNumber", lastMobileNumber);
        editor.commit();
    }

    /**
     * Returns "" until setLastGuestEmail stores a value.
     */
    public static String getLastGuestEmail(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("lastGuestEmail", "");
    }

    public static void setLastGuestEmail(Context context, String lastGuestEmail) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("lastGuestEmail", lastGuestEmail);
        editor.commit();
    }

    /**
     * Returns a boxed Boolean backed by the key "isCustomerSeller", which setCustomerSeller
     * writes; it is false when unset.
     */
    public static Boolean isSellerDashboardEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isCustomerSeller", false);
    }

    /**
     * A null isSeller is unboxed for putBoolean and throws NullPointerException before anything is
     * written; setMarketplace and setSellerRegistrationEnabled behave the same way.
     */
    public static void setCustomerSeller(Context context, Boolean isSeller) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isCustomerSeller", isSeller);
        editor.commit();
    }

    /**
     * Unlike most flags here, this one defaults to true, so logging stays on until
     * setLoggingEnabled(context, false) is stored.
     */
    public static Boolean isLoggingEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isLoggingEnabled", true);
    }

    public static void setLoggingEnabled(Context context, boolean isLogging) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isLoggingEnabled", isLogging);
        editor.commit();
    }

    /**
     * Reads false until setMarketplace stores true.
     */
    public static Boolean isMarketPlace(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isMarketPlace", false);
    }

    public static void setMarketplace(Context context, Boolean isMarketPlace) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isMarketPlace", isMarketPlace);
        editor.commit();
    }

    /**
     * Reads false until setSellerRegistrationEnabled stores true.
     */
    public static Boolean isSellerRegistrationEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isSellerRegistrationEnabled", false);
    }

    public static void setSellerRegistrationEnabled(Context context, Boolean isSellerRegistrationEnabled) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isSellerRegistrationEnabled", isSellerRegistrationEnabled);
        editor.commit();
    }

    public static String getViewStoreUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("viewStoreURL", "");
    }

    /**
     * Stores any string without checking it, and commits.
     */
    public static void setViewStoreUrl(Context context, String viewStoreUrl) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("viewStoreURL", viewStoreUrl);
        editor.commit();

    }

    /**
     * Stored as the Gson JSON array getRecentSearchResults reads; an empty list leaves the old value in place.
     */
    public static void setLatestSearchResults(Context context, ArrayList<String> searchResultsList) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        if (searchResultsList.size() > 0) {
            editor.putString("recentSearchResult", new Gson().toJson(searchResultsList));
        }
        editor.commit();
    }

    /**
     * Checks the value by parsing "#" plus the value with Color.parseColor. For example, "ff0000"
     * parses as "#ff0000" and is stored as "ff0000" with no hash. A value such as "zz1234", or a
     * null that becomes "#null", fails the parse and leaves the earlier value in place.
     */
    public static void setBackgroundColor(Context context, String backgroundColor) {
        try {
            Color.parseColor("#" + backgroundColor);
        } catch (Exception e) {
            // The method returns silently, so callers get no signal that the value was rejected.
            return;
        }
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("backgroundColor", backgroundColor);
        editor.commit();
    }

    /**
     * Returns the hex digits without "#", so callers must add it before parsing the value.
     */
    public static String getBackgroundColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("backgroundColor", "f8f8f8");
    }

    /**
     * Follows the same check-then-store rule as setBackgroundColor.
     */
    public static void setButtonTextColor(Context context, String buttonTextColor) {
        try {
            Color.parseColor("#" + buttonTextColor);
        } catch (Exception e) {
            return;
        }
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("buttonTextColor", buttonTextColor);
        editor.commit();
    }

    /**
     * Returns digits without "#", like the other color getters.
     */
    public static String getButtonTextColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("buttonTextColor", "ffffff");
    }

    /**
     * Returns "" until setFcmId stores a value; getStringValue(context, "fcmId") returns the same
     * string.
     */
    public static String getFcmId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("fcmId", "");
    }

    public static void setFcmId(Context context, String fcmId) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("fcmId", fcmId);
        editor.commit();
    }

    /**
     * Unlike the other color getters, this one defaults to null, so callers must handle null;
     * setThemeColor stores its argument without the parseColor check.
     */
    public static String getThemeColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("themeColor", null);
    }

    public static void setThemeColor(Context context, String color) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("themeColor", color);
        editor.commit();
    }

    /**
     * Reads false unless the boolean key "isFilledDemoAppUserForm" has been written to this file.
     */
    public static boolean isFilledDemoAppUserForm(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isFilledDemoAppUserForm", false);
    }

    /**
     * The default is a font asset path; setFontType stores any string without checking it.
     */
    public static String getFontType(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("fontType", "fonts/DIN-Light.otf");
    }

    public static void setFontType(Context context, String fontType) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("fontType", fontType);
        editor.commit();
    }

    /**
     * The primary and accent colors both default to "000000" and follow the same parse check on
     * write.
     */
    public static String getColorPrimary(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("colorPrimary", "000000");
    }

    public static void setColorPrimary(Context context, String colorPrimary) {
        try {
            Color.parseColor("#" + colorPrimary);
        } catch (Exception e) {
            return;
        }
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("colorPrimary", colorPrimary);
        editor.commit();
    }

    public static String getColorAccent(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("colorAccent", "000000");
    }

    /**
     * Follows the same check-then-store rule as setBackgroundColor.
     */
    public static void setColorAccent(Context context, String colorAccent) {
        try {
            Color.parseColor("#" + colorAccent);
        } catch (Exception e) {
            return;
        }
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("colorAccent", colorAccent);
        editor.commit();
    }

    /**
     * Reads true on a fresh install or after the app data is cleared, until
     * setAppFirstRun(context, false) is stored.
     */
    public static boolean isAppFirstRun(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isAppFirstRun", true);
    }

    public static void setAppFirstRun(Context context, boolean isAppFirstRun) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isAppFirstRun", isAppFirstRun);
        editor.commit();
    }

    /**
     * Returns the literal default until setFacebookAppId stores a value; that setter uses apply.
     */
    public static String getFacebookAppId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("facebookAppId", "YOUR_FACEBOOK_APP_ID");
    }

    public static void setFacebookAppId(Context context, String facebookAppId) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("facebookAppId", facebookAppId);
        editor.apply();
    }

    /**
     * Both social-login toggles default to true, so these logins count as enabled until they are
     * turned off; they are separate from the isLoginGoogle and isFacebookLogin session flags.
     */
    public static boolean isGoogleLoginEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isGoogleLoginEnabled", true);
    }

    public static void setGoogleLoginEnabled(Context context, boolean isGoogleLoginEnabled) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isGoogleLoginEnabled", isGoogleLoginEnabled);
        editor.commit();
    }

    public static boolean isFacebookLoginEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("isFacebookLoginEnabled", true);
    }

    public static void setFacebookLoginEnabled(Context context, boolean isFacebookLoginEnabled) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFacebookLoginEnabled", isFacebookLoginEnabled);
        editor.commit();
    }

    /**
     * Kept as text in whatever format the caller writes; setExpiryTimeStamp uses apply.
     */
    public static String getExpiryTimeStamp(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("expiryTimeStamp", "");
    }

    public static void setExpiryTimeStamp(Context context, String expiryTimeStamp) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("expiryTimeStamp", expiryTimeStamp);
        editor.apply();
    }

    /**
     * Defaults to "", which fails numeric parsing, unlike getSpinWinUsedTime's "0".
     */
    public static String getSpinWinDisplayTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("spinWinDisplayTime", "");
    }

    public static void setSpinWinDisplayTime(Context context, String spinWinDisplayTime) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("spinWinDisplayTime", spinWinDisplayTime);
        editor.apply();
    }

    /**
     * Defaults to "0", so a caller parsing it as a number gets zero before any time has been
     * recorded.
     */
    public static String getSpinWinUsedTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("spinWinUsedTime", "0");
    }

    public static void setSpinWinUsedTime(Context context, String spinWinUsedTime) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("spinWinUsedTime", spinWinUsedTime);
        editor.apply();
    }

    /**
     * The phone settings are stored as strings, with "" meaning unset.
     */
    public static String getPhoneNumberMandatory(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("phoneNumberMandatory", "");
    }

    public static void setPhoneNumberMandatory(Context context, String phoneNumberMandatory) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("phoneNumberMandatory", phoneNumberMandatory);
        editor.commit();
    }

    public static String getPhoneNumberRegistrationEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("phoneNumberRegistrationEnabled", "");
    }

    public static void setPhoneNumberRegistrationEnabled(Context context, String phoneNumberRegistrationEnabled) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("phoneNumberRegistrationEnabled", phoneNumberRegistrationEnabled);
        editor.commit();
    }

    /**
     * The fingerprint email and the fingerprint status boolean are separate keys; setting one does
     * not change the other.
     */
    public static String getFingerprintEnabledEmailId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("fingerprintEnabledEmailId", "");
    }

    public static void setFingerprintEnabledEmailId(Context context, String fingerprintEnabledEmailId) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putString("fingerprintEnabledEmailId", fingerprintEnabledEmailId);
        editor.commit();
    }

    public static boolean isFingerprintEnabledStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("fingerprintEnabledStatus", false);
    }

    public static void setFingerprintEnabledStatus(Context context, boolean isFingerprintEnabledStatus) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("fingerprintEnabledStatus", isFingerprintEnabledStatus);
        editor.commit();
    }

    /**
     * A single string in which each id is preceded by ";recent;product;", newest first, for
     * example ";recent;product;B;recent;product;A"; it is "" when empty.
     */
    public static String getRecentProductsList(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("recentProductsList", "");
    }

    public static void addRecentProduct(Context context, String recentProductId) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        // Prepends without checking for duplicates or length, so adding "B" to ";recent;product;A"
        // gives ";recent;product;B;recent;product;A", and adding "A" again creates a second "A"
        // entry.
        String recentProductsList = ";recent;product;" + recentProductId + getRecentProductsList(context);
        editor.putString("recentProductsList", recentProductsList);
        editor.commit();
    }

    // Without an index the oldest entry is dropped, otherwise the entry at the given index.
    public static void removeRecentProduct(Context context, int... index) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        String recentProductsList = getRecentProductsList(context);
        // With no index, the string is cut at its last separator, which drops the oldest entry
        // because additions are prepended; ";recent;product;B;recent;product;A" becomes
        // ";recent;product;B". At least one entry must exist, otherwise lastIndexOf returns -1 and
        // substring throws.
        if (index.length == 0) {
            recentProductsList = recentProductsList.substring(0, recentProductsList.lastIndexOf(";recent;product;"));
        } else {
            // Splitting leaves an empty string before the first separator, so entry i sits at
            // array position i + 1 and index 0 is the newest entry; for example, ["", "B", "A"]
            // with index 0 blanks "B".
            String[] recentProductsArray = recentProductsList.split(";recent;product;");
            // The index must be below the entry count, otherwise ArrayIndexOutOfBoundsException is
            // thrown; only index[0] is used.
            recentProductsArray[index[0] + 1] = "";
            recentProductsList = "";
            // Rebuilds from position 1 and skips empty pieces, so ["", "", "A"] becomes
            // ";recent;product;A", and removing the only entry leaves "".
            for (int i = 1; i < recentProductsArray.length; i++) {
                if (!recentProductsArray[i].isEmpty()) {
                    recentProductsList = recentProductsList + ";recent;product;" + recentProductsArray[i];
                }
            }
        }
        editor.putString("recentProductsList", recentProductsList);
        editor.commit();
    }

    /**
     * Uses the same separator-prefixed format as the recent products, but in the order numbers
     * were added.
     */
    public static String getVerifiedPhoneNumbersList(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getString("verifiedPhoneNumbersList", "");
    }

    /**
     * Appends only when CommonMethods.isPhoneVerified reports the number as absent; for example,
     * "" plus "123" becomes ";verified;phone;number;123".
     */
    public static void addVerifiedPhoneNumber(Context context, String verifiedPhoneNumber) {
        if (!CommonMethods.isPhoneVerified(context, verifiedPhoneNumber)) {
            Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
            String verifiedPhoneNumbersList = getVerifiedPhoneNumbersList(context);
            verifiedPhoneNumbersList = verifiedPhoneNumbersList + ";verified;phone;number;" + verifiedPhoneNumber;
            editor.putString("verifiedPhoneNumbersList", verifiedPhoneNumbersList);
            editor.commit();
        }
    }

    /**
     * Backed by the key "loadPaymentPage" and defaulting to true, so it reads as pending until
     * setKlarnaCheckoutPending(context, false) is stored.
     */
    public static Boolean isKlarnaCheckoutPending(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return settings.getBoolean("loadPaymentPage", true);
    }

    public static void setKlarnaCheckoutPending(Context context, boolean isLoadPaymentPage) {
        Editor editor = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("loadPaymentPage", isLoadPaymentPage);
        editor.commit();
    }

    /**
     * Reads the Gson JSON written by setLatestSearchResults, and returns a new empty list when the
     * key is absent.
     */
    public static ArrayList<String> getRecentSearchResults(Context context) {
        SharedPreferences settings = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = settings.getString("recentSearchResult", null);
        // The anonymous TypeToken subclass keeps the ArrayList<String> type, which a plain class
        // literal cannot carry because generic types are erased at runtime.
        Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
        if (json != null) {
            // A stored value that is not a JSON array of strings makes Gson throw while parsing.
            return gson.fromJson(json, type);
        }
        return new ArrayList<>();
    }
}
