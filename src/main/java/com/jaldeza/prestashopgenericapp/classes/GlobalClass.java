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

/**
 * Application subclass holding process-wide in-memory state. Fields are lost when the process
 * ends, and loadSettings refills part of them from AppPreferences.
 */
public class GlobalClass extends Application {

    public ArrayList<String> selectedIds;
    public ArrayList<FilterFragment.FragmentItem> fragmentItems;
    public Boolean loggedIn;
    private GdprConfig gdprConfig;
    private MaterialDialog progressDialog;
    private String authToken;
    private TabBar tabBar;
    private ArrayList<RecursiveCategoryItem> categories;
    private boolean notificationsEnabled;
    private boolean rtlLayout;
    private boolean rated;
    private boolean firstRun;
    private boolean offlineMode;
    private String baseUrl;
    private String sessionToken;
    private int pageSize;
    private String appVersion;
    private boolean guestMode;
    private String storeName;
    private int retryCount;
    private HashMap<String, String> sessionParams;
    private ArrayList<String> pendingIds;
    private String country;
    private String locale;
    private HashMap<String, String> cachedParams;
    private String lastQuery;
    private String sessionId;
    private String storeId;
    private String currency;
    private int cartCount;
    private boolean verboseLogging;
    private HashMap<String, String> extraParams;
    private String shopUrl;
    private String shopName;

    /**
     * The context must be this GlobalClass application itself, or the cast throws
     * ClassCastException. The string fields below are reset to empty and the maps are replaced
     * with new empty ones.
     */
    public static void loadSettings(Context context) {
        GlobalClass globalClass = ((GlobalClass) context);
        globalClass.setNotificationsEnabled(AppPreferences.isLoggedIn(context));
        globalClass.setRtlLayout(AppPreferences.isLoginGoogle(context));
        globalClass.setRated(AppPreferences.isFacebookLogin(context));
        globalClass.setFirstRun(AppPreferences.isLoginGuest(context));
        globalClass.setOfflineMode(AppPreferences.isLoginRegisteredUser(context));
        globalClass.setBaseUrl(AppPreferences.getLoginUserEmail(context));
        globalClass.setSessionToken(AppPreferences.getLoginUserImageUri(context));
        globalClass.setPageSize(AppPreferences.getCartItemCount(context));
        globalClass.setSelectedIds(AppPreferences.getRecentSearchResults(context));
        globalClass.setPendingIds(AppPreferences.getCartItemsList(context));
        globalClass.setCountry(AppPreferences.getCartSessionData(context));
        globalClass.setLocale(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        globalClass.setSessionId("");
        globalClass.setLastQuery("");
        globalClass.setCurrency("");
        globalClass.setShopUrl("");
        globalClass.setShopName("");
        globalClass.setExtraParams(new HashMap<String, String>());
        globalClass.setCachedParams(new HashMap<String, String>());

        // Existing session params survive a reload; a new map is made only when none exists.
        if (globalClass.getSessionParams() == null)
            globalClass.setSessionParams(new HashMap<String,String>());
    }

    public String getAuthToken() {
        return authToken;
    }

    public TabBar getTabBar() {
        return this.tabBar;
    }

    public ArrayList<RecursiveCategoryItem> getCategories() {
        return this.categories;
    }

    /**
     * Requires AnalyticsTrackers.initialize2 to have run, which onCreate does. Calling this before
     * then throws IllegalStateException.
     */
    public synchronized Tracker getTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance2();
        return analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
    }

    /**
     * Exceptions are swallowed, for example when the dialog's Activity window is already gone.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public Boolean getLoggedIn() {
        return loggedIn;
    }

    public void setCartCount(int priceCount) {
        cartCount = priceCount;
    }

    /**
     * Any dialog already showing is dismissed first, so only one is shown at a time. It cannot be
     * cancelled by the user. If building or showing it fails, no dialog is left.
     */
    public void showProgressDialog(Activity activity) {
        dismissProgressDialog();
        try {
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

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void sendEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setSessionParams(HashMap<String, String> params) {
        this.sessionParams = params;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    /**
     * MultiDex.install has to run here, before any class from a secondary dex file is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Never returns null. On first use it creates a default config with status "0" and empty
     * terms.
     */
    public GdprConfig getGdprConfig() {
        if (this.gdprConfig == null) {
            this.gdprConfig = new GdprConfig();
            this.gdprConfig.setStatus("0");
            this.gdprConfig.setTermsAndConditionsHtml("");
        }
        return this.gdprConfig;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFragmentItems(ArrayList<FilterFragment.FragmentItem> fragmentItems) {
        this.fragmentItems = fragmentItems;
    }

    public void setExtraParams(HashMap<String, String> extra_params) {
        this.extraParams = extra_params;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public HashMap<String, String> getSessionParams() {
        return this.sessionParams;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    public void setPendingIds(ArrayList<String> pending_ids) {
        this.pendingIds = pending_ids;
    }

    public void setCachedParams(HashMap<String, String> cachedParams) {
        this.cachedParams = cachedParams;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public int getCartCount() {
        return cartCount;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setCategories(ArrayList<RecursiveCategoryItem> categoryTree) {
        this.categories = categoryTree;
    }

    public void setRtlLayout(boolean rtlLayout) {
        this.rtlLayout = rtlLayout;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    public String getLastQuery() {
        return this.lastQuery;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getCountry() {
        return this.country;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Trackers are initialized exactly once here, and a second initialize2 would throw. The font
     * override runs before any view is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        FontLoader.overrideFont(getApplicationContext(), "SERIF", AppPreferences.getFontType(getApplicationContext()));
        AnalyticsTrackers.initialize2(this);
        AnalyticsTrackers.getInstance2().getTracker(AnalyticsTrackers.Target.APP);
        CommonMethods.setAppLocale(getApplicationContext(), AppPreferences.getLanguageCode(getApplicationContext()));

        Fabric.with(this, new Crashlytics());
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isRtlLayout() {
        return rtlLayout;
    }

    public boolean isRated() {
        return rated;
    }

    public ArrayList<String> getSelectedIds() {
        return this.selectedIds;
    }

    public ArrayList<FilterFragment.FragmentItem> getFragmentItems() {
        return fragmentItems;
    }

    public boolean isGuestMode() {
        return guestMode;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getShopName() {
        return this.shopName;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
