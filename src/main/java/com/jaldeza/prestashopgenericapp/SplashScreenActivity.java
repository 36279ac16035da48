/*
 * Runs the app's launch screen. It loads translations for the configured store and lets the user
 * pick a theme, language, store URL or demo store. It checks the chosen store against its home
 * route, then opens the main screen or a deep-linked page. The work is chained through
 * asynchronous Volley callbacks: validateSiteUrl hands the reply to handleSiteConfigResponse,
 * which may call fetchLanguageData, whose reply goes to handleLanguageResponse and then to
 * LanguageTextsLoader or openNextScreen. Choices are written to AppPreferences and to the shared
 * GlobalClass object. The fields progressBar, launchIntent and launchedFromDeepLink carry state
 * between these callbacks, so onCreate binds views before sending any request.
 */
package com.jaldeza.prestashopgenericapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.FontFormatAdapter;
import com.jaldeza.prestashopgenericapp.customs.LanguageFlagsAdapter;
import com.jaldeza.prestashopgenericapp.database.LanguageStore;
import com.jaldeza.prestashopgenericapp.models.FontFormat;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.home.Home;
import com.jaldeza.prestashopgenericapp.models.language.LanguageFlags;
import com.jaldeza.prestashopgenericapp.models.language.Languages_Record;
import com.jaldeza.prestashopgenericapp.models.language.Main_Language;
import com.jaldeza.prestashopgenericapp.models.language.SocialLogin;
import com.jaldeza.prestashopgenericapp.models.language.Translated_texts;
import com.jaldeza.prestashopgenericapp.models.splash.StoreItem;
import com.jaldeza.prestashopgenericapp.network.FontLoader;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;
import com.jaldeza.prestashopgenericapp.texts.AppTextKeys;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ColorPickerDialogListener so the two color pickers opened for the custom theme, with
 * ids 1001 and 1002, report their choices back to onColorSelected.
 */
public class SplashScreenActivity extends Activity implements ColorPickerDialogListener {

    public ProgressBar progressBar;
    public ProgressBar storeUrlProgressBar;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public FirebaseAuth firebaseAuth;
    ImageView successIcon;
    TextView statusText;
    Intent launchIntent;
    GlobalClass globalApp;
    TextView storeHintText;
    TextView chooseThemeText;
    TextView selectLanguageText;
    TextView selectFontText;
    TextView otpHintText;
    Button viewStoreButton;
    Button viewYourStoreButton;
    Button demoButton;
    EditText storeUrlEditText;
    LinearLayout viewYourStoreLayout;
    ImageButton defaultThemeButton;
    ImageButton orangeThemeButton;
    ImageButton greenThemeButton;
    ImageButton blackThemeButton;
    ImageButton customThemeButton;
    Spinner languagesSpinner;
    Spinner fontSpinner;
    FrameLayout captureLoadingFrame;
    ProgressBar storeLoadingBar;
    /**
     * Application context taken in onCreate; most preference, toast and request calls in this
     * class go through it rather than through the activity itself.
     */
    private Context appContext;
    /**
     * Single loading dialog, built on first use by showLoadingDialog and then reused by every
     * later show and hide call, so at most one such dialog exists per activity.
     */
    private AlertDialog progressDialog;
    /**
     * Raised just before loadFontFormats selects the saved font in code, so the font spinner
     * listener can tell that selection apart from a user's and skip restarting the activity; the
     * listener lowers it again after one callback.
     */
    private boolean fontSelectionPending = false;
    /**
     * Languages read from the country_language.json asset; positions reported by the languages
     * spinner index directly into this list.
     */
    ArrayList<LanguageFlags> languageFlags = new ArrayList<>();
    /**
     * Fonts read from the fonts.json asset; positions reported by the font spinner index directly
     * into this list.
     */
    ArrayList<FontFormat> fontFormats = new ArrayList<>();
    /**
     * Chooses between launching ViewYourStoreActivity and showing the inline URL form, and gates
     * the status reports sent through saveDemoUserData; onCreate sets it to false.
     */
    boolean viewYourStoreEnabled = true;
    /**
     * The store the saved login, cart and session belong to. The store buttons save a new URL as
     * the view store URL before validateSiteUrl (requests are built from it), so a change is told
     * against this one.
     */
    private String storeUrlInUse;
    /**
     * When true, onCreate prepares the Firebase phone verification callbacks, and
     * completeStoreSetup records the captured mobile number as verified.
     */
    boolean firebasePhoneAuthEnabled = false;
    /**
     * Verification id delivered by the last onCodeSent callback of phone verification.
     */
    private String verificationId;
    private boolean otpSent = false;
    /**
     * Store URL returned by ViewYourStoreActivity for request 1021; completeStoreSetup normalizes
     * and saves it, and openNextScreen reports it to the demo tracker.
     */
    String capturedStoreUrl = "";
    /**
     * Mobile number returned with the store URL; it is sent with every demo tracker report and
     * saved as the last view-your-store number.
     */
    String capturedMobileNumber = "";
    /**
     * True only while a VIEW intent is being handled; openNextScreen hands the intent's URL to
     * handleDeepLink instead of opening the home screen only when this flag is set and the action
     * is VIEW.
     */
    private boolean launchedFromDeepLink = false;
    private View storeSelectorView;
    /**
     * URL of the store picked in the selector; when it is blank the demo button falls back to
     * AppConstants.serverUrl.
     */
    private String selectedStoreUrl = "";
    /**
     * Guards populateStoreSelector so the store rows are inflated once, however often the selector
     * is shown again.
     */
    private boolean storeListLoaded = false;

    /**
     * Shown when the store's home route cannot be reached. The positive button opens
     * AppConstants.installModuleUrl in whatever app handles a VIEW intent for it; the negative
     * button only closes the dialog. The saved font path has its fonts/ prefix stripped before it
     * is given to the builder as title and content typeface.
     */
    private void showInstallModuleDialog() {
        new MaterialDialog.Builder(SplashScreenActivity.this)
                .typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", "")).title(CommonMethods.getLocalizedString(appContext, R.string.app_text_login_failed))
                .titleColorRes(R.color.gplus_color_2).content(CommonMethods.getLocalizedString(appContext, R.string.app_text_wrong_url_install_mab)).contentColorRes(R.color.dark_black)
                .positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_install_module)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.installModuleUrl));
                        startActivity(messageIntent);
                    }
                }).negativeText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                }).show();
    }

    /**
     * Builds a request body that lists every public AppTextKeys field whose name starts with
     * app_text_, each paired with the saved language code. For fields app_text_a and app_text_b
     * and saved code fr, the result is
     * {"translations_text":[{"unique_key":"app_text_a","iso_code":"fr"},{"unique_key":"app_text_b","iso_code":"fr"}]}.
     * Any exception shows a toast with its message and yields an empty string.
     */
    private String buildTranslationsJson() {
        String translationText = "";
        String languageText = "";
        String iso = "en";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Reflection reads the key names from the constants themselves, so a new app_text_
            // field in AppTextKeys joins the list with no other change here; fields without that
            // prefix are skipped.
            for (Field f : AppTextKeys.class.getFields()) {
                if (f.getName().startsWith("app_text_")) {
                    languageText = f.getName();
                    // The code is read once per matching field but cannot change inside the loop,
                    // so every entry carries the same iso_code.
                    iso = AppPreferences.getLanguageCode(getApplicationContext());
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("unique_key", languageText);
                    dataObject.put("iso_code", iso);
                    jsonArray.put(dataObject);

                }
            }
            jsonObject.put("translations_text", jsonArray);
            translationText = jsonObject.toString();
            return translationText;
        } catch (Exception e) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Clears login flags, user email and image, wishlist count, cart items and cart session in
     * AppPreferences, and the matching GlobalClass fields, so stored and in-memory state agree.
     * Coupon code, voucher and shipping method exist only on the GlobalClass side and are reset
     * there. handleSiteConfigResponse calls it when a validated store differs from storeUrlInUse.
     */
    public static void resetAppPreferences(Context context, GlobalClass globalApp) {
        AppPreferences.setLoginStatus(context, false);
        AppPreferences.setGoogleLogin(context, false);
        AppPreferences.setFacebookLogin(context, false);
        AppPreferences.setLoginGuest(context, false);
        AppPreferences.setEmailLogin(context, false);
        AppPreferences.setLoginUserEmail(context, "");
        AppPreferences.setLoginUserImageUri(context, "");
        AppPreferences.setWishlistItemCount(context, 0);
        AppPreferences.saveCartSession(null, context, "");
        AppPreferences.setCartItemsList(context, new ArrayList());
        AppPreferences.setCartItemCount(context, 0);
        globalApp.setLoggedIn(false);
        globalApp.setGoogleLogin(false);
        globalApp.setFacebookLogin(false);
        globalApp.setGuestLogin(false);
        globalApp.setEmailLogin(false);
        globalApp.setUserEmail("");
        globalApp.setUserImageUri("");
        globalApp.setCartCount(0);
        globalApp.setCartItemsList(new ArrayList<String>());
        globalApp.setSessionData("");
        globalApp.setCouponCode("");
        globalApp.setVoucher("");
        globalApp.setShippingMethodCode("");

    }

    /**
     * Store row click handler. It logs out social accounts and clears the user session, since the
     * picked store may not be the one that session belongs to, then stores the URL and clicks the
     * demo button. The selector is visible at that moment, so the click takes the branch that
     * validates selectedStoreUrl.
     */
    private void selectStoreAndOpenDemo(String storeURL) {
        CommonMethods.logoutSocialAccounts(this, globalApp);
        CommonMethods.clearUserSession(appContext, globalApp, true);
        selectedStoreUrl = storeURL;
        demoButton.performClick();
    }

    /**
     * Opens url in one chosen app by naming both its activity component and its package, so no
     * system chooser appears, and then closes the splash screen.
     */
    private void openUrlWithApp(String packageName, ResolveInfo info, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
        browserIntent.setPackage(packageName);
        startActivity(browserIntent);
        finish();
    }

    /**
     * Checks that the store answers on AppConstants.routeGetHome. The given progress view and the
     * loading dialog stay up until a callback runs. Network errors are not shown by the client
     * because setShowNetworkError is false. onFailure instead hides the progress and keyboard,
     * offers module installation and reports status no to the demo tracker. A reply goes to
     * handleSiteConfigResponse with the same url and progress view.
     */
    private void validateSiteUrl(final String url, final ProgressBar progress) {
        progress.setVisibility(View.VISIBLE);
        showLoadingDialog();
        final HashMap<String, String> params = new HashMap<String, String>();

        NetworkModel model = new NetworkModel(getApplicationContext()).setURL(AppConstants.routeGetHome).setActivity(this).setHeaderParams(null)
                .setShowNetworkError(false).setParams(params).setMessage("SplashScreenActivity.java - validateSiteURL - Validate the site url")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError error) {
                        progress.setVisibility(View.INVISIBLE);
                        hideLoadingDialog();
                        hideKeyboard();
                        showInstallModuleDialog();
                        saveDemoUserData(url, "no", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        handleSiteConfigResponse(result, progress, url);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(model);
    }

    /**
     * Reads the store's home reply. A non-empty install_module text means the store is not ready;
     * it is shown as a warning and nothing else is stored. Otherwise the reply supplies the tab
     * bar, category tree, default language and currency, theme colors and font. It then either
     * opens the next screen or fetches translations. A missing key throws JSONException, which the
     * outer catch reports.
     */
    private void handleSiteConfigResponse(String result, ProgressBar progress, String url) {
        try {

            JSONObject responseObject = new JSONObject(result);


            String install_module = responseObject.getString("install_module");
            // install_module must be present even when empty, because getString throws for an
            // absent key; the text is trimmed, so whitespace alone counts as empty.
            if (!install_module.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, install_module.toString().trim());
                hideLoadingDialog();
                if (viewYourStoreEnabled) {
                    saveDemoUserData(url, install_module, false);
                }
            } else {
                // The same JSON is read twice: Gson maps it to Home for the tab bar and menu
                // categories, and the JSONObject supplies languages, currencies, colors and font.
                Home homeModel = new Gson().fromJson(responseObject.toString(), Home.class);
                // setBottomNavigationStatus receives the tab-bar flag from the home model. The value is passed
                // through unchanged.
                globalApp.setBottomNavigationStatus(homeModel.getIsTabBarEnabled());
                globalApp.setTabBar(homeModel.getTabBar());
                CommonMethods.buildCategoryTree(appContext, homeModel.getMenu_Categories());
                JSONObject languageObject = responseObject.getJSONObject("languages");
                String defaultLangCode = languageObject.getString("default_lang");
                // The store's default language and currency are stored before the language
                // comparison below reads the languages object again.
                AppPreferences.setDefaultLanguageCode(appContext, defaultLangCode);
                JSONObject currencyObject = responseObject.getJSONObject("currencies");
                String default_currencyCode = currencyObject.getString("default_currency_id");
                AppPreferences.setDefaultCurrencyId(appContext, default_currencyCode);


                // Resetting user preferences if newly added url is different from last store url that was being used
                if (storeUrlInUse != null) {
                    // A different store URL (compared ignoring case) means the saved login, cart
                    // and session state belong to another shop, so all of it is cleared.
                    if (!url.equalsIgnoreCase(storeUrlInUse)) {
                        resetAppPreferences(appContext, globalApp);
                    }
                }


                // From here on the saved state belongs to this store.
                storeUrlInUse = url;
                AppPreferences.setViewStoreUrl(appContext, url);


                // A saved language equal, ignoring case, to the store default needs no translation
                // request, so the next screen opens at once. A different saved language fetches
                // that language's texts. No saved language fetches with an empty code, and
                // handleLanguageResponse then leaves the locale alone.
                if (AppPreferences.getLanguageCode(appContext) != null && !AppPreferences.getLanguageCode(appContext).isEmpty()) {
                    JSONObject languagObj = responseObject.getJSONObject("languages");
                    String lang = languagObj.getString("default_lang");
                    if (lang == null || lang.equalsIgnoreCase(AppPreferences.getLanguageCode(appContext))) {
                        if (viewYourStoreEnabled) {
                            saveDemoUserData(url, "yes", false);
                        }
                        openNextScreen();
                    } else {
                        fetchLanguageData(url, AppPreferences.getLanguageCode(appContext), progress, false);
                    }


                } else {
                    fetchLanguageData(url, "", progress, false);
                }


                // These writes still run after openNextScreen or fetchLanguageData above, since
                // neither returns from this method. The colors are stored under the custom theme,
                // so the store's own palette replaces any theme picked on this screen. A missing
                // color key throws into the outer catch after navigation was already asked for.
                String themeColor = responseObject.getString("app_theme_color");
                String buttonColor = responseObject.getString("app_button_color");
                String backgroundColor = responseObject.getString("app_background_color");

                AppPreferences.setThemeColor(appContext, AppConstants.themeCustom);
                AppPreferences.setColorPrimary(appContext, themeColor);
                AppPreferences.setColorAccent(appContext, buttonColor);
                AppPreferences.setBackgroundColor(appContext, backgroundColor);
                // Colors are kept as hex digits without a leading #; readers such as
                // openColorPicker and onCreate prepend it before Color.parseColor.
                AppPreferences.setButtonTextColor(appContext, "ffffff");


                // Font errors are caught on their own so a missing fontStyle key keeps the colors
                // already stored. The value gains a fonts/ prefix: a reply of Roboto.ttf is stored
                // as fonts/Roboto.ttf and registered as the SERIF override.
                try {

                    String fontStyle = "fonts/" + responseObject.getString("fontStyle");
                    AppPreferences.setFontType(appContext, fontStyle);
                    FontLoader.overrideFont(appContext.getApplicationContext(), "SERIF", fontStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

        } catch (Exception e) {
            // Any parse failure ends the chain here. No next screen is opened, so the user stays
            // on the splash screen with the progress hidden and can pick another store.
            progress.setVisibility(View.INVISIBLE);
            CommonMethods.handleException(this, e);
            hideLoadingDialog();
            if (viewYourStoreEnabled) {
                try {
                    hideLoadingDialog();
                } catch (Exception e1) {

                }
            }

        }
    }

    /**
     * Routes a deep link from the server's reply. With status success, a click_target of category,
     * product or cms opens that screen with target_id, and cms also passes the title. Any other
     * target opens MainActivity, and the splash screen then finishes. A non-success status offers
     * to open the original URL in a browser. A malformed reply shows a toast and leaves the splash
     * screen open.
     */
    private void handleDeepLinkResult(final String url, String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            String status = object.getString("status");
            if (status.equalsIgnoreCase("success")) {
                String clickTarget = object.getString("click_target");
                String targetID = object.getString("target_id");
                String targetTitle = object.getString("title");
                progressBar.setVisibility(View.INVISIBLE);
                if (clickTarget.equalsIgnoreCase("category")) {
                    Intent intent = new Intent(appContext, CategoryProductsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.keyCategoryId, targetID);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if (clickTarget.equalsIgnoreCase("product")) {
                    Intent intent = new Intent(appContext, ProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.keyProductId, targetID);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if (clickTarget.equalsIgnoreCase("cms")) {
                    Intent intent = new Intent(appContext, AboutUsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.keyWebViewPageName, targetTitle);
                    // For cms targets, target_id is passed as the page link rather than as an id.
                    bundle.putString(AppConstants.keyWebViewPageLink, targetID);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
            } else {
                showBrowserChooser(url);
            }
        } catch (JSONException e) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();


            hideLoadingDialog();

        }
    }

    /**
     * Handles both shapes of translation reply. When translated_texts is non-empty,
     * LanguageTextsLoader stores the texts off the main thread and then opens the next screen.
     * Otherwise languages_record lists a timestamp per language. The record matching langCode
     * decides between refetching all texts and opening the next screen, and with no match the next
     * screen opens directly.
     */
    private void handleLanguageResponse(String result, String langCode, ProgressBar progessBar) {
        try {
            JSONObject languageResponseObject = new JSONObject(result);
            String install_module = languageResponseObject.getString("install_module");
            // As on the home route, a non-empty install_module text stops here with a warning and
            // leaves the splash screen in place.
            if (!install_module.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(this, install_module.toString().trim());
                hideLoadingDialog();
            } else {
                Main_Language languageModel = new Gson().fromJson(result.toString(), Main_Language.class);
                // Without a social_login object the defaults from initDefaultSocialLogin apply, so
                // Facebook and Google login both end up enabled.
                if (languageResponseObject.has("social_login")) {
                    SocialLogin socialLogin = new Gson().fromJson(languageResponseObject.getString("social_login"), SocialLogin.class);
                    if (socialLogin != null) {
                        configureSocialLogin(socialLogin);
                    }
                } else {
                    initDefaultSocialLogin();
                }

                if (!langCode.isEmpty()) {
                    // The language code is stored only when none is saved at all; an empty saved
                    // code is kept as it is, while the app locale still switches to langCode.
                    if (AppPreferences.getLanguageCode(appContext) == null) {
                        AppPreferences.setLanguageCode(appContext, langCode);
                    }
                    CommonMethods.setAppLocale(this, langCode);
                }
                if (languageModel.getTranslated_texts().length > 0) {
                    // All texts are stored under the iso code of the first entry, and the loader
                    // deletes that language's old rows before inserting the new ones.
                    LanguageTextsLoader languageTextsLoader = new LanguageTextsLoader(languageModel.getTranslated_texts()[0].getIso_code(), languageModel.getTranslated_texts());
                    languageTextsLoader.execute();
                } else {
                    String record = languageResponseObject.getString("languages_record");
                    JSONArray jArray = new JSONArray(record);
                    List<Languages_Record> languagesRecords = new ArrayList<Languages_Record>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject rec = jArray.getJSONObject(i);
                        languagesRecords.add((Languages_Record) new Gson().fromJson(rec.toString(), Languages_Record.class));
                    }
                    String newTimeStamp = "";
                    String iso_code = "";
                    if (languagesRecords.size() > 0) {
                        for (int i = 0; i < languagesRecords.size(); i++) {
                            iso_code = languagesRecords.get(i).getIso_code();
                            newTimeStamp = languagesRecords.get(i).getTimestamp();

                            if (langCode != null && !langCode.isEmpty()) {


                                if (langCode.equalsIgnoreCase(iso_code)) {

                                    // The last known timestamp of a language is kept in
                                    // preferences under its iso code as the key; an empty value
                                    // means it was never recorded.
                                    if (!AppPreferences.getStringValue(getApplicationContext(), iso_code).isEmpty()) {
                                        String presentTimeStamp = AppPreferences.getStringValue(getApplicationContext(), iso_code);

                                        // Example: stored 1500 and record 1600 saves 1600 and
                                        // requests all app texts; stored 1600 and record 1600
                                        // opens the next screen. A timestamp that is not a valid
                                        // int makes parseInt throw into the outer catch. The new
                                        // timestamp is saved before the texts arrive.
                                        if (Integer.parseInt(presentTimeStamp) < Integer.parseInt(newTimeStamp)) {
                                            AppPreferences.saveString(getApplicationContext(), iso_code, newTimeStamp);
                                            // The refetch passes showMainScreen false, so the
                                            // request asks for all_app_texts instead of the
                                            // timestamp record.
                                            fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), AppPreferences.getLanguageCode(getApplicationContext()), progessBar, false);
                                        } else {
                                            openNextScreen();
                                        }


                                    } else {

                                        // With no stored timestamp the record's value is saved
                                        // first and then all texts for the saved language are
                                        // requested.
                                        AppPreferences.saveString(getApplicationContext(), iso_code, newTimeStamp);
                                        fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), AppPreferences.getLanguageCode(getApplicationContext()), progessBar, false);
                                    }
                                    // Returning here stops the loop at the first matching record,
                                    // so only one request or one screen change results from this
                                    // reply.
                                    return;

                                }
                            }


                        }
                        // This runs after the loop only when no record matched langCode, since a
                        // matching record returns from inside the loop.
                        openNextScreen();
                    } else {
                        openNextScreen();
                    }

                }
            }

        } catch (Exception e) {
            // Errors are reported but no next screen is opened, so the splash screen stays up.
            CommonMethods.handleException(SplashScreenActivity.this, e);
        }
    }

    /**
     * Requests translation data through AppConstants.routeGetTranslations. showMainScreen true
     * sends get_lang_timestamp_record, the startup timestamp check; false sends all_app_texts.
     * langCode is not sent in the request; the callback only carries it on to
     * handleLanguageResponse. The given progress view is shown until a reply or failure.
     */
    private void fetchLanguageData(String url, final String langCode, final ProgressBar progressBar, boolean showMainScreen) {

        progressBar.setVisibility(View.VISIBLE);
        buildTranslationsJson();
        final HashMap<String, String> params = new HashMap<String, String>();
        if (showMainScreen) {
            params.put("get_lang_timestamp_record", "true");
        } else {
            params.put("all_app_texts", "true");
        }

        NetworkModel model = new NetworkModel(getApplicationContext()).setURL(AppConstants.routeGetTranslations).setActivity(this).setHeaderParams(null)
                .setParams(params).setMessage("SplashScreenActivity.java - setLanaguageDetails - Fetching language Data")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError error) {

                        // On failure this hides the activity's own progressBar field, which inside
                        // this method is shadowed by the parameter of the same name.
                        SplashScreenActivity.this.progressBar.setVisibility(View.INVISIBLE);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        handleLanguageResponse(result, langCode, progressBar);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(model);
    }

    /**
     * Posts the store URL, platform, mobile number, request type and OS to the demo tracker, using
     * the complete address. With hideViews false, status is sent too and the dialog is shown and
     * hidden at once. With hideViews true and status other than yes, the dialog stays up and
     * validateSiteUrl runs once the post completes. Example: completeStoreSetup passes no and
     * true, so the new store is validated only after the tracker answers.
     */
    private void saveDemoUserData(final String storeURL, String status, final boolean hideViews) {
        showLoadingDialog();
        if (status.equalsIgnoreCase("yes")) {
            hideLoadingDialog();
        } else if (!hideViews && !status.equalsIgnoreCase("yes")) {
            hideLoadingDialog();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("store_url", storeURL);
        params.put("platform", "Prestashop".toLowerCase());
        params.put("mobile_number", capturedMobileNumber);
        params.put("request_type", "kb_mobile_app");
        params.put("os", "Android");
        // Status is sent only on the reporting path; the hideViews path sends none.
        if (!hideViews) {
            params.put("status", String.valueOf(status));
        }
        NetworkModel model = new NetworkModel(getApplicationContext()).setURL("https://tracker.vendor.example/demo.php").setActivity(this).setHeaderParams(null)
                .setParams(params).setCompleteURL(true).setMessage("SplashScreenActivity.java - SaveUserData - Saving details of demo user")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // Success and failure run the same step, so a tracker outage never blocks
                        // validation of the new store.
                        if (hideViews) {
                            validateSiteUrl(storeURL, storeUrlProgressBar);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (hideViews) {
                            validateSiteUrl(storeURL, storeUrlProgressBar);
                        }
                    }
                });
        VolleyClient.getInstance(getApplicationContext()).sendRequest(model);
    }

    /**
     * Sends the full deep link URL to AppConstants.routeHandleDeepLink and lets
     * handleDeepLinkResult route on the reply. A network failure hides progress and the dialog and
     * shows a toast, leaving the splash screen open.
     */
    private void handleDeepLink(final String url) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("full_url_of_page", url);

        NetworkModel model = new NetworkModel(getApplicationContext()).setURL(AppConstants.routeHandleDeepLink).setActivity(this).setHeaderParams(null)
                .setParams(params).setMessage("SplashScreenActivity.java - handleDeepLink - Handle the action for the corresponding deep link")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        hideLoadingDialog();
                        Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        progressBar.setVisibility(View.INVISIBLE);
                        hideLoadingDialog();
                        handleDeepLinkResult(url, result);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(model);
    }

    /**
     * Lists apps that can open a plain web address, drops any whose package name contains this
     * app's package name, and shows the rest in a dialog. Tapping an entry opens storeURL in that
     * app, dismisses the dialog and closes the splash screen.
     */
    private void showBrowserChooser(final String storeURL) {
        List<String> packageNames = new ArrayList<String>();
        final String ourPackageName = getApplicationContext().getPackageName();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/"));
        final List<ResolveInfo> resInfo_local = getPackageManager().queryIntentActivities(browserIntent, 0);
        // resInfo is a separate list so entries can be removed from it while resInfo_local is
        // iterated. packageNames and resInfo drop the same entries in the same order, so index j
        // names the same app in both.
        final List<ResolveInfo> resInfo = new ArrayList<ResolveInfo>();
        resInfo.addAll(resInfo_local);
        if (!resInfo_local.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo_local) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains(ourPackageName)) {
                    resInfo.remove(resolveInfo);
                } else {
                    packageNames.add(packageName);
                }
            }
        }
        // The dialog is built only when at least one other app can handle the address.
        if (packageNames.size() > 0) {
            @SuppressLint("InflateParams") LinearLayout browserIntentLl = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.browser_intent_chooser_main_dialog_layout, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(browserIntentLl).create();
            TextView headingTv = (TextView) browserIntentLl.findViewById(R.id.browserIntentChooserHeadingTv);
            headingTv.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_url_not_supported_instead_open_in_browser));
            PackageManager packageManager = appContext.getPackageManager();
            LinearLayout browserItemContainer = (LinearLayout) browserIntentLl.findViewById(R.id.browserIntentChooserItemContainerLl);
            for (int j = 0; j < packageNames.size(); j++) {
                final String packageName = packageNames.get(j);
                final ResolveInfo info = resInfo.get(j);
                LinearLayout browserItems = (LinearLayout) LayoutInflater.from(appContext)
                        .inflate(R.layout.browser_intent_chooser_single_item_layout, null, false);
                ImageView appIcon = (ImageView) browserItems.findViewById(R.id.browserIntentChooserAppIconIv);
                TextView appName = (TextView) browserItems.findViewById(R.id.browserIntentChooserAppNameTv);
                // A package that cannot be found keeps its row, without an icon or label, and the
                // row still opens the URL when tapped.
                try {
                    ApplicationInfo appInformation = packageManager.getApplicationInfo(packageName, 0);
                    final CharSequence name = packageManager.getApplicationLabel(appInformation);
                    appIcon.setImageDrawable(packageManager.getApplicationIcon(packageName));
                    appName.setText(name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                browserItems.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        openUrlWithApp(packageName, info, storeURL);
                        dialog.dismiss();
                    }
                });
                browserItemContainer.addView(browserItems);
                CommonMethods.animateView(browserItems);
            }
            dialog.show();
        } else if (packageNames.size() == 1) {
            openUrlWithApp(packageNames.get(0), resInfo_local.get(0), storeURL);
        }
    }

    /**
     * Builds the non-cancelable dialog once, with a transparent window background, and shows it
     * only when it is not already showing, so repeated calls from chained requests never stack
     * dialogs.
     */
    private void showLoadingDialog() {
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            @SuppressLint("InflateParams") View progressDialogView = LayoutInflater.from(this).inflate(R.layout.loading_progress_bar_dialog_layout, null, false);
            builder.setView(progressDialogView).setCancelable(false);
            progressDialog = builder.create();
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if ((progressDialog != null) && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so the many failure paths
     * can call it freely.
     */
    private void hideLoadingDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Finishes the view-your-store path after ViewYourStoreActivity returns, or after phone
     * verification succeeds. It normalizes the captured URL and clears language, currency id and
     * code. It saves the URL as both last and current view store URL, saves the mobile number,
     * then reports to the tracker, whose completion starts validateSiteUrl.
     */
    private void completeStoreSetup() {
        if (firebasePhoneAuthEnabled) {
            AppPreferences.addVerifiedPhoneNumber(appContext, capturedMobileNumber);
        }
        String storeURL = capturedStoreUrl;
        storeURL = VolleyClient.normalizeUrl(storeURL);
        AppPreferences.setLanguageCode(appContext, "");
        AppPreferences.setCurrencyId(appContext, "");
        AppPreferences.setCurrencyCode(appContext, "");
        AppPreferences.setLastViewYourStoreUrl(appContext, storeURL);
        AppPreferences.setViewStoreUrl(appContext, storeURL);
        AppPreferences.setLastViewYourStoreMobileNumber(appContext, capturedMobileNumber);
        saveDemoUserData(storeURL, "no", true);
        showLoadingDialog();
    }

    private void hideOtpViews() {
        storeLoadingBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * Marks the code as sent and swaps the loading spinner for the success icon, the sent message
     * and the code hint.
     */
    private void showOtpSentViews() {
        otpSent = true;
        storeLoadingBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.VISIBLE);
        statusText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_otp_sent_successfully));
        statusText.setVisibility(View.VISIBLE);
        otpHintText.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the typed URL. It is trimmed and normalized; an empty result only hides the
     * keyboard and shows a toast. Otherwise language and currency are cleared and the URL is saved
     * as last and current view store URL before validateSiteUrl runs with the URL form's progress
     * bar.
     */
    private void setupViewStoreByUrlButton() {
        viewStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the language first makes handleSiteConfigResponse fetch texts with an
                // empty code, so the new store's own defaults apply.
                AppPreferences.setLanguageCode(appContext, "");
                AppPreferences.setCurrencyId(appContext, "");

                String storeURL = storeUrlEditText.getText().toString().trim();
                storeURL = VolleyClient.normalizeUrl(storeURL);
                if (storeURL.isEmpty()) {
                    hideKeyboard();
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_please_enter_store_url), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    AppPreferences.setCurrencyCode(appContext, "");
                    AppPreferences.setLanguageCode(appContext, "");
                    AppPreferences.setLastViewYourStoreUrl(appContext, storeURL);
                    AppPreferences.setViewStoreUrl(appContext, storeURL);
                    validateSiteUrl(storeURL, storeUrlProgressBar);
                }
            }
        });
    }

    /**
     * With the form activity enabled, it opens ViewYourStoreActivity for request 1021, handled in
     * onActivityResult. Otherwise language and currency are cleared and the inline URL form is
     * shown instead.
     */
    private void setupViewYourStoreButton() {
        viewYourStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (viewYourStoreEnabled) {
                    Intent viewYourStoreIntent = new Intent(SplashScreenActivity.this, ViewYourStoreActivity.class);
                    startActivityForResult(viewYourStoreIntent, 1021);
                } else {
                    AppPreferences.setLanguageCode(appContext, "");
                    AppPreferences.setCurrencyId(appContext, "");
                    showViewYourStoreForm();
                }
            }
        });
    }

    /**
     * Works in two presses. The first shows the store selector. The next press, or a store row
     * click, uses selectedStoreUrl or AppConstants.serverUrl when it is blank. It resets language
     * and currency, with English and no currency as defaults, and validates that store with the
     * main progress bar. Every branch below saves the URL and validates it.
     */
    private void setupViewDemoButton() {
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isStoreSelectorVisible()) {
                    if (selectedStoreUrl.trim().isEmpty()) {
                        selectedStoreUrl = AppConstants.serverUrl;
                    }
                    AppPreferences.setViewStoreUrl(appContext, selectedStoreUrl);
                    AppPreferences.setLanguageCode(appContext, "");
                    AppPreferences.setCurrencyId(appContext, "");
                    AppPreferences.setDefaultLanguageCode(appContext, "en");
                    AppPreferences.setDefaultCurrencyId(appContext, "");
                    try {

                        launchedFromDeepLink = false;
                        if (viewYourStoreEnabled) {
                            AppPreferences.setViewStoreUrl(appContext, selectedStoreUrl);
                            validateSiteUrl(selectedStoreUrl, progressBar);
                        } else {
                            if (!AppPreferences.isFilledDemoAppUserForm(getApplicationContext())) {
                            }
                            AppPreferences.setViewStoreUrl(appContext, selectedStoreUrl);
                            validateSiteUrl(selectedStoreUrl, progressBar);
                        }
                    } catch (Exception ex) {
                        AppPreferences.setViewStoreUrl(appContext, selectedStoreUrl);
                        validateSiteUrl(selectedStoreUrl, progressBar);
                    }
                } else {
                    showStoreSelector();
                }
            }
        });
    }

    /**
     * Shows the selector overlay and fills it on first use; back presses close it through
     * onBackPressed.
     */
    private void showStoreSelector() {
        storeSelectorView.setVisibility(View.VISIBLE);
        populateStoreSelector();
    }

    /**
     * Fills the selector once from CommonMethods.getStoreItems. Each row and its container carry
     * the store URL as a tag, which the click handler reads back. Store images are fitted into 96
     * by 96 pixels, with R.drawable.error shown when loading fails.
     */
    private void populateStoreSelector() {
        if (!storeListLoaded) {
            LinearLayout storeContainer = (LinearLayout) storeSelectorView.findViewById(R.id.store_selector_ll);
            TextView storeHeadingTv = (TextView) storeSelectorView.findViewById(R.id.select_store_heading_tv);
            storeHeadingTv.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_select_store));
            List<StoreItem> storeList = CommonMethods.getStoreItems(appContext);
            for (StoreItem storeItem : storeList) {
                @SuppressLint("InflateParams") View storeView = LayoutInflater.from(appContext).inflate(R.layout.single_store_item_layout, null, false);
                storeView.setTag(storeItem.getStoreURL());
                final LinearLayout itemContainer = (LinearLayout) storeView.findViewById(R.id.single_store_container_ll);
                itemContainer.setTag(storeItem.getStoreURL());
                ImageView storeIv = (ImageView) storeView.findViewById(R.id.single_store_iv);
                TextView storeTv = (TextView) storeView.findViewById(R.id.single_store_tv);
                Picasso.with(appContext).load(storeItem.getImageRes()).error(R.drawable.error).resize(96, 96).centerInside().into(storeIv);
                storeTv.setText(storeItem.getStoreName());
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectStoreAndOpenDemo((String) itemContainer.getTag());
                    }
                });
                // Only containers not already wrapped in a MaterialRippleLayout are passed to
                // animateView.
                if (!(itemContainer.getParent() instanceof MaterialRippleLayout)) {
                    CommonMethods.animateView(itemContainer);
                }
                storeContainer.addView(storeView);
            }
            storeListLoaded = true;
        }
    }

    private void hideStoreSelector() {
        storeSelectorView.setVisibility(View.GONE);
    }

    private boolean isStoreSelectorVisible() {
        return storeSelectorView.getVisibility() == View.VISIBLE;
    }


    /**
     * Each theme button marks itself with a check icon and 10 px padding and resets the others to
     * no icon and 30 px padding; the custom button keeps its add icon. It then stores its theme id
     * and recolors the action buttons. The orange, green and black setups below repeat this for
     * their own button.
     */
    private void setupDefaultThemeButton() {
        defaultThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                defaultThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                defaultThemeButton.setPadding(10, 10, 10, 10);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.setThemeColor(appContext, AppConstants.themeDefault);
                refreshThemeButtons();
            }
        });
    }

    /**
     * Same pattern as setupDefaultThemeButton, storing AppConstants.themeOrange.
     */
    private void setupOrangeThemeButton() {
        orangeThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                orangeThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                orangeThemeButton.setPadding(10, 10, 10, 10);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.setThemeColor(appContext, AppConstants.themeOrange);
                refreshThemeButtons();
            }
        });
    }

    /**
     * Same pattern as setupDefaultThemeButton, storing AppConstants.themeGreen.
     */
    private void setupGreenThemeButton() {
        greenThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                greenThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                greenThemeButton.setPadding(10, 10, 10, 10);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.setThemeColor(appContext, AppConstants.themeGreen);
                refreshThemeButtons();
            }
        });
    }

    /**
     * Same pattern as setupDefaultThemeButton, storing AppConstants.themeBlack.
     */
    private void setupBlackThemeButton() {
        blackThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                blackThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                blackThemeButton.setPadding(10, 10, 10, 10);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                customThemeButton.setImageResource(R.drawable.ic_add_white_18dp);
                customThemeButton.setPadding(30, 30, 30, 30);
                AppPreferences.setThemeColor(appContext, AppConstants.themeBlack);
                refreshThemeButtons();
            }
        });
    }

    /**
     * Opens the primary color picker and stores the custom theme at once, before any color is
     * chosen. Dismissing the picker therefore keeps the custom theme with the colors stored
     * earlier.
     */
    private void setupCustomThemeButton() {
        customThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                customThemeButton.setPadding(10, 10, 10, 10);
                blackThemeButton.setImageResource(0);
                blackThemeButton.setPadding(30, 30, 30, 30);
                greenThemeButton.setImageResource(0);
                greenThemeButton.setPadding(30, 30, 30, 30);
                orangeThemeButton.setImageResource(0);
                orangeThemeButton.setPadding(30, 30, 30, 30);
                defaultThemeButton.setImageResource(0);
                defaultThemeButton.setPadding(30, 30, 30, 30);
                openColorPicker();
                AppPreferences.setThemeColor(appContext, AppConstants.themeCustom);
                refreshThemeButtons();
            }
        });
    }

    /**
     * Opens picker 1001, preset to the stored primary color. The stored value must be hex digits
     * that Color.parseColor accepts after a #, such as 4caf50 or ff4caf50, or parseColor throws.
     */
    private void openColorPicker() {
        ColorPickerDialog.newBuilder().setColor(Color.parseColor("#" + AppPreferences.getColorPrimary(appContext))).setAllowCustom(true).setAllowPresets(true).setDialogType(0)
                .setDialogTitle(R.string.select_header_color).setColorShape(1).setShowAlphaSlider(false).setDialogId(1001).create()
                .show(getFragmentManager(), "colorPrimary");
    }

    /**
     * Prefills the last used store URL when one is saved and non-empty, then swaps the
     * view-your-store button for the inline form.
     */
    private void showViewYourStoreForm() {
        if (AppPreferences.getLastViewYourStoreUrl(appContext) != null) {
            if (!AppPreferences.getLastViewYourStoreUrl(appContext).isEmpty()) {
                storeUrlEditText.setText(AppPreferences.getLastViewYourStoreUrl(appContext));
            }
        }
        viewYourStoreLayout.setVisibility(View.VISIBLE);
        viewYourStoreButton.setVisibility(View.GONE);
    }

    /**
     * Needs the focused view's window token; with nothing focused, the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = SplashScreenActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) SplashScreenActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reapplies the current theme drawable to the three action buttons after any theme or color
     * change.
     */
    private void refreshThemeButtons() {
        CommonMethods.applyButtonDrawable(appContext, viewStoreButton);
        CommonMethods.applyButtonDrawable(appContext, viewYourStoreButton);
        CommonMethods.applyButtonDrawable(appContext, demoButton);
    }

    /**
     * Prepares phone verification callbacks. Automatic verification signs in with the credential
     * and completes the store setup on success. A failed sign-in or failed verification hides the
     * status views and shows an error toast. onCodeSent keeps the verification id and switches to
     * the code-sent state.
     */
    public void initFirebaseAuth() {
        firebaseAuth = FirebaseAuth.getInstance();
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            completeStoreSetup();
                        } else {
                            hideOtpViews();
                            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_error_number_verification), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onVerificationFailed(FirebaseException firebaseException) {
                hideOtpViews();
                Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_error_number_verification), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(s, forceResendingToken);
                verificationId = s;
                showOtpSentViews();
            }
        };

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Picker 1001 stores the primary color and opens picker 1002 for the button color; any other
     * id stores the accent. Integer.toHexString keeps the alpha byte, so opaque red 0xFFFF0000 is
     * stored as ffff0000, which parses back as #AARRGGBB.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        if (dialogId == 1001) {
            // The custom button previews the chosen header color straight away.
            customThemeButton.setBackgroundColor(color);
            AppPreferences.setColorPrimary(appContext, Integer.toHexString(color));

            ColorPickerDialog.newBuilder().setColor(Color.parseColor("#" + AppPreferences.getColorAccent(appContext)))
                    .setAllowCustom(true).setAllowPresets(true).setDialogType(0).setDialogTitle(R.string.select_button_color).setColorShape(1)
                    .setShowAlphaSlider(false).setDialogId(1002).create()
                    .show(getFragmentManager(), "colorAccent");

            refreshThemeButtons();
        } else {
            AppPreferences.setColorAccent(appContext, Integer.toHexString(color));
            refreshThemeButtons();
        }
    }

    /**
     * Applies the store's social login settings. The Facebook app id is stored only when
     * non-empty. Each login flag becomes true only for the text true, in any case. Firebase is
     * initialized under the default app name with the store's API key and app id when both are
     * non-empty and it is not yet initialized. A null key or id throws into the caller's catch.
     */
    public void configureSocialLogin(SocialLogin socialLogin) {

        if (socialLogin.getFb_app_id() != null && !socialLogin.getFb_app_id().isEmpty()) {
            AppPreferences.setFacebookAppId(getApplicationContext(), socialLogin.getFb_app_id());
        }
        if (socialLogin.getIs_facebook_login_enabled() != null && socialLogin.getIs_facebook_login_enabled().equalsIgnoreCase("true")) {
            AppPreferences.setFacebookLoginEnabled(getApplicationContext(), true);
        } else {
            AppPreferences.setFacebookLoginEnabled(getApplicationContext(), false);
        }
        if (socialLogin.getIs_google_login_enabled() != null && socialLogin.getIs_google_login_enabled().equalsIgnoreCase("true")) {
            AppPreferences.setGoogleLoginEnabled(getApplicationContext(), true);
        } else {
            AppPreferences.setGoogleLoginEnabled(getApplicationContext(), false);
        }
        if (!socialLogin.getApi_key().isEmpty() && !socialLogin.getGoogle_app_id().isEmpty()) {
            FirebaseOptions options = new FirebaseOptions.Builder().setApiKey(socialLogin.getApi_key()).setApplicationId(socialLogin.getGoogle_app_id()).build();
            if (!CommonMethods.isFirebaseInitialized()) {
                FirebaseApp.initializeApp(getApplicationContext(), options, "[DEFAULT]");
            }
        }
    }

    /**
     * Final step of every successful chain. When reporting is enabled it sends status yes to the
     * tracker. It then opens MainActivity and finishes, unless the current intent is a VIEW intent
     * marked as a deep link. In that case settings are loaded and the intent's URL goes to
     * handleDeepLink.
     */
    public void openNextScreen() {
        if (viewYourStoreEnabled) {
            saveDemoUserData(capturedStoreUrl, "yes", false);
        }
        if (launchIntent == null) {
            // onNewIntent sets launchIntent for links received while running; otherwise the intent
            // that started the activity is used.
            launchIntent = getIntent();
        }
        String type = launchIntent.getAction();

        Uri url = launchIntent.getData();

        // Example: a launcher start has action MAIN, so this opens the home screen. A VIEW intent
        // also lands here when launchedFromDeepLink is false, as after a store was chosen on this
        // screen.
        if ((type == null || !type.equalsIgnoreCase(Intent.ACTION_VIEW) || !launchedFromDeepLink)) {

            progressBar.setVisibility(View.INVISIBLE);

            Intent homePage = new Intent(SplashScreenActivity.this, MainActivity.class);
            homePage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homePage);
            finish();
        } else {

            GlobalClass.loadSettings(appContext);
            handleDeepLink(url.toString());
        }
    }

    /**
     * Fills the language spinner from the languages array in the country_language.json asset and
     * selects the saved language. The last case-insensitive match wins, and no match leaves
     * position 0 selected. Parse errors go to CommonMethods.handleException.
     */
    public void loadLanguageFlags() {
        String json = CommonMethods.readAssetFile(getApplicationContext(), "country_language.json");
        JSONObject json_obj;
        try {
            json_obj = new JSONObject(json);
            Type listType = new TypeToken<ArrayList<LanguageFlags>>() {
            }.getType();
            languageFlags = new Gson().fromJson(json_obj.getJSONArray("languages").toString(), listType);
            LanguageFlagsAdapter lan_adaptor = new LanguageFlagsAdapter(appContext, R.layout.language_dropdown, languageFlags);
            lan_adaptor.setDropDownViewResource(R.layout.language_dropdown);
            languagesSpinner.setAdapter(lan_adaptor);
            if (AppPreferences.getLanguageCode(appContext) != null) {
                int selectedLanguageIndex = 0;
                for (LanguageFlags languageFlag : languageFlags) {
                    if (languageFlag.getLanguageIsoCode().equalsIgnoreCase(AppPreferences.getLanguageCode(appContext))) {
                        selectedLanguageIndex = languageFlags.indexOf(languageFlag);
                    }
                }
                if (selectedLanguageIndex != -1) {
                    languagesSpinner.setSelection(selectedLanguageIndex);
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Fills the font spinner from the fonts array in the fonts.json asset and selects the entry
     * whose font path matches the saved one. The pending flag is raised just before selecting, so
     * the listener can ignore this selection.
     */
    public void loadFontFormats() {
        String json = CommonMethods.readAssetFile(getApplicationContext(), "fonts.json");
        JSONObject json_obj;
        try {
            json_obj = new JSONObject(json);
            Type listType = new TypeToken<ArrayList<FontFormat>>() {
            }.getType();
            fontFormats = new Gson().fromJson(json_obj.getJSONArray("fonts").toString(), listType);
            FontFormatAdapter lan_adaptor = new FontFormatAdapter(appContext, R.layout.language_dropdown, fontFormats);
            lan_adaptor.setDropDownViewResource(R.layout.language_dropdown);
            fontSpinner.setAdapter(lan_adaptor);
            if (AppPreferences.getFontType(appContext) != null) {
                int selectedFontIndex = 0;
                for (FontFormat fontFormat : fontFormats) {
                    if (fontFormat.getFontType().equalsIgnoreCase(AppPreferences.getFontType(appContext))) {
                        selectedFontIndex = fontFormats.indexOf(fontFormat);
                    }
                }
                if (selectedFontIndex != -1) {
                    fontSelectionPending = true;
                    fontSpinner.setSelection(selectedFontIndex);
                }
            }
        } catch (Exception e) {
            CommonMethods.handleException(this, e);
        }
    }

    /**
     * Fallback when the store sends no social_login. It uses AppConstants.socialAppId, enables
     * both Facebook and Google login, and initializes Firebase with default options when it is not
     * yet initialized.
     */
    public void initDefaultSocialLogin() {
        AppPreferences.setFacebookAppId(getApplicationContext(), AppConstants.socialAppId);
        AppPreferences.setFacebookLoginEnabled(getApplicationContext(), true);
        AppPreferences.setGoogleLoginEnabled(getApplicationContext(), true);
        if (!CommonMethods.isFirebaseInitialized()) {
            FirebaseApp.initializeApp(getApplicationContext());
        }
    }

    /**
     * Request 1021 is the ViewYourStoreActivity form. A RESULT_OK reply carries the store URL and
     * mobile number extras, clears the deep link flag and runs completeStoreSetup. Other codes,
     * and any non-OK result, go straight to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1021:
                    launchedFromDeepLink = false;
                    capturedStoreUrl = data.getStringExtra("capture_user_data_store_url_key");
                    capturedMobileNumber = data.getStringExtra("capture_user_data_mobile_number_key");
                    completeStoreSetup();
                    break;
                default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Back first closes the store selector when it is open, and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isStoreSelectorVisible()) {
            hideStoreSelector();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds views, marks the saved theme, wires every button and spinner, opens the translation
     * store and starts the translation check for the configured server store. Views and the
     * application context are set before any request starts, because the callbacks use
     * progressBar, the loading dialog and appContext.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getIntent().getData();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        storeUrlProgressBar = (ProgressBar) findViewById(R.id.progressBarViewStoreByURL);
        captureLoadingFrame = (FrameLayout) findViewById(R.id.capture_user_data_loading_pb);
        storeSelectorView = findViewById(R.id.store_selector_main_view);
        // A null listener still makes the overlay clickable, so taps on it do not reach the
        // buttons underneath.
        storeSelectorView.setOnClickListener(null);
        viewYourStoreLayout = (LinearLayout) findViewById(R.id.linearLayoutViewYourStore);
        viewStoreButton = (Button) findViewById(R.id.buttonViewStoreByURL);
        viewYourStoreButton = (Button) findViewById(R.id.buttonViewYourStore);
        demoButton = (Button) findViewById(R.id.buttonViewDemo);
        storeUrlEditText = (EditText) findViewById(R.id.editTextStoreURL);
        defaultThemeButton = (ImageButton) findViewById(R.id.imageButtonDefaultTheme);
        orangeThemeButton = (ImageButton) findViewById(R.id.imageButtonOrangeTheme);
        greenThemeButton = (ImageButton) findViewById(R.id.imageButtonGreenTheme);
        blackThemeButton = (ImageButton) findViewById(R.id.imageButtonBlackTheme);
        customThemeButton = (ImageButton) findViewById(R.id.imageButtonCustomTheme);
        languagesSpinner = (Spinner) findViewById(R.id.languagesSpinner);
        fontSpinner = (Spinner) findViewById(R.id.fontSpinner);
        // The font picker, its label and the theme heading start hidden.
        fontSpinner.setVisibility(View.INVISIBLE);
        selectLanguageText = (TextView) findViewById(R.id.textViewSelectLanguage);
        selectFontText = (TextView) findViewById(R.id.textViewSelectFont);
        selectFontText.setVisibility(View.INVISIBLE);
        storeHintText = (TextView) findViewById(R.id.textViewStoreHint);
        chooseThemeText = (TextView) findViewById(R.id.textViewChooseYourTheme);
        chooseThemeText.setVisibility(View.INVISIBLE);

        storeHintText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_sample_store_url));

        viewStoreButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_view_your_store));
        viewYourStoreButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_view_your_store));
        demoButton.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_view_demo));
        storeUrlEditText.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_enter_store_url));

        selectLanguageText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_select_language));
        selectFontText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_select_font));
        selectLanguageText.setTextColor(Color.WHITE);
        // With no saved theme, the default theme name is stored, and green and pink colors are
        // seeded when that default is the custom theme.
        if (AppPreferences.getThemeColor(appContext) == null) {

            AppPreferences.setThemeColor(appContext, AppConstants.defaultThemeName);
            if (AppConstants.defaultThemeName == AppConstants.themeCustom) {
                AppPreferences.setColorPrimary(appContext, AppConstants.colorGreenHex);
                AppPreferences.setColorAccent(appContext, AppConstants.colorPinkHex);
            }
            defaultThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
        } else {
            // Otherwise the saved theme's button gets the check mark, and the custom button also
            // shows the stored primary color as its background.
            if (AppPreferences.getThemeColor(appContext).toString().equalsIgnoreCase(AppConstants.themeDefault)) {
                defaultThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                defaultThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(appContext).toString().equalsIgnoreCase(AppConstants.themeOrange)) {
                orangeThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                orangeThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(appContext).toString().equalsIgnoreCase(AppConstants.themeGreen)) {
                greenThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                greenThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(appContext).toString().equalsIgnoreCase(AppConstants.themeBlack)) {
                blackThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                blackThemeButton.setPadding(10, 10, 10, 10);
            } else if (AppPreferences.getThemeColor(appContext).toString().equalsIgnoreCase(AppConstants.themeCustom)) {
                customThemeButton.setImageResource(R.drawable.ic_done_white_24dp);
                customThemeButton.setBackgroundColor(Color.parseColor("#" + AppPreferences.getColorPrimary(appContext)));
                customThemeButton.setPadding(10, 10, 10, 10);
            }
        }

        // Both sides are the same literal, so viewYourStoreEnabled is false after every create.
        if ("client".equalsIgnoreCase("client")) {
            viewYourStoreEnabled = false;
        }

        if (firebasePhoneAuthEnabled) {
            initFirebaseAuth();
        }

        refreshThemeButtons();
        CommonMethods.animateView(viewStoreButton);
        CommonMethods.animateView(viewYourStoreButton);
        CommonMethods.animateView(demoButton);
        setupViewStoreByUrlButton();
        setupViewYourStoreButton();
        setupViewDemoButton();
        setupDefaultThemeButton();
        setupOrangeThemeButton();
        setupGreenThemeButton();
        setupBlackThemeButton();
        setupCustomThemeButton();
        // The local translation store is opened before any reply can reach LanguageTextsLoader.
        LanguageStore.openDatabase(appContext);
        if ("client".equalsIgnoreCase("trial")) {
            if (AppPreferences.isAppFirstRun(getApplicationContext())) {
                AppPreferences.setAppFirstRun(getApplicationContext(), false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.DAY_OF_MONTH, 30);
                AppPreferences.setExpiryTimeStamp(getApplicationContext(), String.valueOf(calendar.getTime().getTime()));
                FontLoader.overrideFont(getApplicationContext(), "SERIF", AppPreferences.getFontType(appContext));
                AppPreferences.setViewStoreUrl(appContext, AppConstants.serverUrl);
                fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), AppConstants.defaultLanguageCode, progressBar, true);
            } else {
                if (System.currentTimeMillis() > Long.valueOf(AppPreferences.getExpiryTimeStamp(getApplicationContext()))) {
                    final MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .typeface(AppPreferences.getFontType(getApplicationContext()).replace("fonts/", ""), AppPreferences.getFontType(getApplicationContext()).replace("fonts/", ""))
                            .cancelable(false).autoDismiss(false).title("Trial Application Expired").titleColorRes(R.color.bpDarker_red)
                            .content("Thank for using " + getString(com.zopim.android.sdk.R.string.app_name) + ". Time flies - Your trial period has expired. We hope you enjoyed using our app and would decide to move forward with our paid version. We’d love to continue serving you. \n \nIn order to continue using our app, please contact us at support@vendor.example. We shall assist you through the process of using the app uninterrupted. ")
                            .positiveText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_contact))
                            .negativeText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.installModuleUrl));
                                    startActivity(messageIntent);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    System.exit(0);
                                }
                            }).build();
                    if (!this.isFinishing() && !this.isDestroyed()) {
                        dialog.show();

                    }
                } else {
                    FontLoader.overrideFont(getApplicationContext(), "SERIF", AppPreferences.getFontType(appContext));
                    AppPreferences.setViewStoreUrl(appContext, AppConstants.serverUrl);
                    fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), AppConstants.defaultLanguageCode, progressBar, true);
                }
            }
        }

        // Same literal on both sides, so this branch runs on every create. It applies the saved
        // font, points the app at AppConstants.serverUrl and fills in the default language when
        // none is saved. It then starts the timestamp check with showMainScreen true.
        if ("client".equalsIgnoreCase("client")) {
            FontLoader.overrideFont(getApplicationContext(), "SERIF", AppPreferences.getFontType(appContext));
            AppPreferences.setViewStoreUrl(appContext, AppConstants.serverUrl);
            if (AppPreferences.getLanguageCode(appContext) == null || AppPreferences.getLanguageCode(appContext).isEmpty()) {
                AppPreferences.setLanguageCode(appContext, AppConstants.defaultLanguageCode);
                CommonMethods.setAppLocale(this, AppConstants.defaultLanguageCode);
            }

            fetchLanguageData(AppPreferences.getViewStoreUrl(getApplicationContext()), AppPreferences.getLanguageCode(appContext), progressBar, true);
        } else {
            if (AppPreferences.getLanguageCode(appContext) == null || AppPreferences.getLanguageCode(appContext).isEmpty()) {
                AppPreferences.setLanguageCode(appContext, AppConstants.defaultLanguageCode);
                CommonMethods.setAppLocale(this, AppConstants.defaultLanguageCode);
            }

        }
        // storeUrlInUse starts as the server URL saved above, so a later validation of another
        // store resets login, cart and session.
        storeUrlInUse = AppPreferences.getViewStoreUrl(appContext);
        loadLanguageFlags();
        loadFontFormats();
        // Picking a language only stores its code; texts for it are fetched the next time a store
        // is validated and its default differs.
        languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setLanguageCode(appContext, languageFlags.get(position).getLanguageIsoCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Stores and applies the picked font and restarts the activity so views pick it up. The
        // pending flag skips the restart once, for the selection made by loadFontFormats.
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!"client".equalsIgnoreCase("client")) {
                    AppPreferences.setFontType(getApplicationContext(), fontFormats.get(position).getFontType());
                    FontLoader.overrideFont(getApplicationContext(), "SERIF", fontFormats.get(position).getFontType());
                    if (!fontSelectionPending) {
                        finish();
                        startActivity(getIntent());
                    }
                    fontSelectionPending = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (AppPreferences.isAppFirstRun(appContext)) {

        }
        if ("client".equalsIgnoreCase("demo") || "client".equalsIgnoreCase("bookingDemo")) {
            initDefaultSocialLogin();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width in pixels is what gets stored through setScreenWidth.
        int height = displayMetrics.widthPixels;
        globalApp.setScreenWidth(height);
        if (!"client".equalsIgnoreCase("client")) {
            launchIntent = getIntent();
            String type = launchIntent.getAction();
            if (type != null && type.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                launchedFromDeepLink = true;
                showLoadingDialog();
                if (AppPreferences.getLastViewYourStoreUrl(appContext) != null && !AppPreferences.getLastViewYourStoreUrl(appContext).trim().isEmpty()) {
                    String storeURL = AppPreferences.getLastViewYourStoreUrl(appContext).trim();
                    AppPreferences.setViewStoreUrl(appContext, storeURL);
                    validateSiteUrl(storeURL, storeUrlProgressBar);
                } else {
                    try {
                        AppPreferences.setViewStoreUrl(appContext, AppConstants.serverUrl);
                        validateSiteUrl(AppConstants.serverUrl, progressBar);
                    } catch (Exception e) {
                        AppPreferences.setViewStoreUrl(appContext, AppConstants.serverUrl);
                        validateSiteUrl(AppConstants.serverUrl, progressBar);
                    }
                }
            }
        }
    }

    /**
     * Handles a VIEW intent that arrives while this screen is already running. The new intent
     * replaces launchIntent, and the current view store URL is validated again. That chain ends in
     * openNextScreen and so in handleDeepLink for the new URL.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchIntent = intent;
        String type = launchIntent.getAction();
        if (type != null && type.equalsIgnoreCase(Intent.ACTION_VIEW)) {

            launchedFromDeepLink = true;
            showLoadingDialog();
            if ("client".equalsIgnoreCase("client")) {
                validateSiteUrl(AppPreferences.getViewStoreUrl(appContext), storeUrlProgressBar);
            } else if (AppPreferences.getLastViewYourStoreUrl(appContext) != null && !AppPreferences.getLastViewYourStoreUrl(appContext).trim().isEmpty()) {
                String storeURL = AppPreferences.getLastViewYourStoreUrl(appContext).trim();
                AppPreferences.setViewStoreUrl(appContext, storeURL);
                validateSiteUrl(storeURL, storeUrlProgressBar);
            } else {
                try {
                    AppPreferences.setViewStoreUrl(appContext, AppConstants.serverUrl);
                    validateSiteUrl(AppConstants.serverUrl, progressBar);
                } catch (Exception e) {
                    AppPreferences.setViewStoreUrl(appContext, AppConstants.serverUrl);
                    validateSiteUrl(AppConstants.serverUrl, progressBar);
                }
            }


        }
    }

    /**
     * Reapplies the saved language's locale whenever the screen comes back, for example after
     * returning from ViewYourStoreActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }

    /**
     * Replaces one language's stored texts on a background thread, then opens the next screen from
     * the main thread once storage is done.
     */
    public class LanguageTextsLoader extends AsyncTask<String, String, String> {

        String isoCode;
        Translated_texts[] translatedTexts;

        public LanguageTextsLoader(String iso_code, Translated_texts[] translatedTexts) {
            this.isoCode = iso_code;
            this.translatedTexts = translatedTexts;
        }

        @Override
        protected String doInBackground(String... params) {
            // The delete runs before the insert so keys missing from the new set do not linger
            // from an older fetch.
            LanguageStore.deleteLanguage(appContext, isoCode);
            LanguageStore.insertTranslations(appContext, translatedTexts);
            return null;
        }

        @Override
        protected void onPostExecute(String versionCode) {
            // Only completion matters here; the result passed in is always null.
            openNextScreen();
        }
    }
}
