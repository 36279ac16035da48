package com.jaldeza.prestashopgenericapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.callbacks.StringCallback;
import com.jaldeza.prestashopgenericapp.callbacks.StringPairChecker;
import com.jaldeza.prestashopgenericapp.database.LanguageStore;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;
import com.jaldeza.prestashopgenericapp.classes.ActionCallback;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.Item;
import com.jaldeza.prestashopgenericapp.fragments.CountdownBannerFragment;
import com.jaldeza.prestashopgenericapp.fragments.CustomBannerFragment;
import com.jaldeza.prestashopgenericapp.fragments.DrawerFragment;
import com.jaldeza.prestashopgenericapp.fragments.GridBannerFragment;
import com.jaldeza.prestashopgenericapp.fragments.HorizontalScrollFragment;
import com.jaldeza.prestashopgenericapp.fragments.HorizontalSlidingBannerFragment;
import com.jaldeza.prestashopgenericapp.fragments.SquareBannerFragment;
import com.jaldeza.prestashopgenericapp.fragments.SquareProductsFragment;
import com.jaldeza.prestashopgenericapp.fragments.TopCategoryFragment;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.models.gdpr.GdprConfig;
import com.jaldeza.prestashopgenericapp.models.home.CountdownBanner;
import com.jaldeza.prestashopgenericapp.models.home.CustomBanner;
import com.jaldeza.prestashopgenericapp.models.home.GridBanner;
import com.jaldeza.prestashopgenericapp.models.home.Home;
import com.jaldeza.prestashopgenericapp.models.home.HorizontalSlidingBanner;
import com.jaldeza.prestashopgenericapp.models.home.Products;
import com.jaldeza.prestashopgenericapp.models.home.SpinWinResponse;
import com.jaldeza.prestashopgenericapp.models.home.SquareBanner;
import com.jaldeza.prestashopgenericapp.models.home.TopCategory;
import com.jaldeza.prestashopgenericapp.models.language.Languages_Record;
import com.jaldeza.prestashopgenericapp.models.language.Main_Language;
import com.jaldeza.prestashopgenericapp.models.language.Translated_texts;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity. It builds up to 21 home sections from the home response, drives the cart,
 * language, spin-and-win and chat flows, and acts as callback target for the slider, cart-quantity
 * and section-hide interfaces.
 */
public class MainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, GoogleApiClient.OnConnectionFailedListener, StringPairChecker, StringCallback, ActionCallback {

    /**
     * Static so that helpers outside this activity can refresh the cart badge. It stays null until
     * onCreateOptionsMenu runs, so badge updates before then receive null.
     */
    public static Menu optionsMenu;
    ProgressBar progressBar;
    MaterialDialog progressDialog;
    TextView userNameText;
    TextView homeTitleText;
    TextView noDataText;
    TextView contactAdminText;
    ImageView profileImage;
    ImageView toolbarLogo;
    GlobalClass globalClass;
    Item drawerItem;
    LinearLayout emptyHomeLayout;
    LinearLayout specialProductsLayout;
    LinearLayout newProductsLayout;
    NestedScrollView scrollView;
    View toolbarSearchView;
    View searchActionView;
    View cartActionView;
    EditText titleEdit;
    EditText messageEdit;
    public DrawerFragment drawerFragment;
    boolean whatsappEnabled;
    String whatsappNumber;
    private FloatingActionButton chatFab;
    private FloatingActionButton feedbackFab;
    ArrayList<Item> drawerItems = new ArrayList<>();
    private int screenHeight;
    private int screenWidth;
    private BroadcastReceiver registrationReceiver;

    private Context appContext;

    private String homeTitle = "";
    private String shareLogTitle;

    private String defaultUrl = AppConstants.routeGetHome;

    /**
     * Counts every element in the home "elements" array, including unknown types and
     * recent-product elements that added no fragment. When it is 0 the empty-home layout is shown
     * instead of the scroll view.
     */
    private int sectionCount = 0;
    /**
     * Set only after a home response without an install_module message. Until then the search,
     * wishlist and cart menu items do nothing.
     */
    private boolean dataLoaded = false;
    private String orderPlacedStatus = "";
    private String pendingStatus = "";
    private String pendingMessage = "";
    private GoogleApiClient apiClient;
    private Boolean chatEnabled = false;
    private int lastScrollY = 0;
    private boolean backPressedOnce = false;
    /**
     * Positions of "products_recent" elements. onResume rebuilds these sections so they pick up
     * products viewed since the home screen was built.
     */
    private ArrayList<Integer> recentProductSections = new ArrayList<>();


    /**
     * A single heading shared by every recent-product position, so the last "products_recent"
     * element parsed wins.
     */
    private String recentProductHeading = "";

    /*
     *   Get the Design Linear Layout based on the position of the Section shown on the screen
     */
    private LinearLayout getSectionLayout(int position) {
        LinearLayout lLayout;
        switch (position) {
            case 0:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_0);
                break;
            case 1:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_1);
                break;
            case 2:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_2);
                break;
            case 3:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_3);
                break;
            case 4:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_4);
                break;
            case 5:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_5);
                break;
            case 6:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_6);
                break;
            case 7:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_7);
                break;
            case 8:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_8);
                break;
            case 9:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_9);
                break;
            case 10:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_10);
                break;
            case 11:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_11);
                break;
            case 12:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_12);
                break;
            case 13:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_13);
                break;
            case 14:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_14);
                break;
            case 15:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_15);
                break;
            case 16:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_16);
                break;
            case 17:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_17);
                break;
            case 18:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_18);
                break;
            case 19:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_19);
                break;
            default:
                lLayout = (LinearLayout) findViewById(R.id.design_fragment_linear_layout_20);
                break;
        }
        return lLayout;
    }

    /*
     *  Create Custom Banner Section on Home Screen
     */
    private void addCustomBannerSection(int position, String heading, String isSliding, String spanCount, ArrayList<CustomBanner> customBannerList) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new CustomBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", heading);
        bundle.putString("isSliding", isSliding);
        bundle.putString("spanCount", spanCount);
        bundle.putSerializable("bannersList", customBannerList);
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        // The tag "square_banner" is shared with addSquareBannerSection. Tags are unique per
        // position only because the replace targets the container.
        frgTransaction.replace(getSectionLayout(position).getId(), fragment, "square_banner" + position);
        frgTransaction.commit();
    }

    /*
     *  Create Horizontal Products Section on Home Screen
     */
    private void addHorizontalProductsSection(int position, String heading, ArrayList<Products> productList) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new HorizontalScrollFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", heading);
        bundle.putSerializable("sproductDetails", productList);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.ProductActivity");
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        // Replacing rather than adding lets onResume re-run this for the same position without
        // stacking a second fragment.
        frgTransaction.replace(getSectionLayout(position).getId(), fragment, "horizontal_products" + position);
        frgTransaction.commit();
    }

    /*
     *  Create Square Product Section on Home Screen
     */
    private void addSquareProductsSection(int position, String heading, ArrayList<Products> productList, int spanCount) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment mobileFragment = new SquareProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", heading);
        bundle.putSerializable("fproductDetails", productList);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.ProductActivity");
        bundle.putInt("spanCount", spanCount);
        bundle.putInt("deviceWidth", screenWidth);
        mobileFragment.setArguments(bundle);
        frgTransaction.replace(getSectionLayout(position).getId(), mobileFragment, "square_products" + position);
        frgTransaction.commit();
    }

    /*
     *  Create Top Category Section on Home Screen
     */
    private void addTopCategorySection(int position, ArrayList<TopCategory> topCategories) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment mobileFragment = new TopCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topCategoryList", topCategories);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.prestashopgenericapp.ProductActivity");
        bundle.putInt("deviceWidth", screenWidth);
        mobileFragment.setArguments(bundle);
        frgTransaction.replace(getSectionLayout(position).getId(), mobileFragment, "top_category" + position);
        frgTransaction.commit();
    }

    /**
     * Adds a layout change listener to the toolbar to locate its child and action views once layout completes.
     * @param toolbar The toolbar that should be observed for layout changes.
     */
    private void attachToolbarLayoutListener(final Toolbar toolbar) {
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Assumes the search widget is the toolbar's second child.
                toolbarSearchView = toolbar.getChildAt(1);
                searchActionView = v.findViewById(R.id.action_search);
                cartActionView = v.findViewById(R.id.action_cart);
                // The listener stays attached until all three views exist. Layout passes before
                // the menu is inflated simply retry.
                if (searchActionView != null && cartActionView != null && toolbarSearchView != null) {
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    /**
     * Sends a cart request for a product via the backend API.
     * Constructs the product data JSON and invokes the "remove_product" request type.
     * On response, delegates processing to handleAddToCartResponse.
     *
     * @param qty   The quantity sent with the request.
     * @param cartId The product id (or cart id, depending on the store type).
     * @param sProductId The product attribute identifier.
     * @param sAttributeId The customization field identifier.
     */
    private void addProductToCart(final String qty, final String cartId, final String sProductId, final String sAttributeId) {
        showProgressDialog();
        final JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject1 = new JSONObject();
        try {
            // The id key depends on store type: "product_id" for PrestaShop, "cart_id" for
            // Magento. Neither key is written for any other type.
            if (AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsPrestashop)) {
                jsonObject1.put("product_id", cartId);
            } else if (AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsMagento)) {
                jsonObject1.put("cart_id", cartId);
            }
            jsonObject1.put("quantity", qty);
            jsonObject1.put("id_product_attribute", sProductId);
            jsonObject1.put("id_customization_field", sAttributeId);
            jsonArray.put(jsonObject1);
            jsonObject.put("cart_products", jsonArray);
            String data = jsonObject.toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("cart_products", data);
            // The session value kept in globalClass under the country accessor is the cart id
            // stored by onHomeDataLoaded.
            params.put("session_data", globalClass.getSessionData());
            params.put("voucher", "");
            params.put("user_type", "");
            params.put("request_type", "remove_product");

            NetworkModel model = new NetworkModel(appContext)
                    .setURL(AppConstants.routeRemoveProduct)
                    .setActivity(this)
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage("FragmentCartItem.java - removeProductFromCart - Remove products from Cart")
                    .setVolleyCallback(new VolleyClient.VolleyCallback() {
                        @Override
                        public void onSuccess(String response) {
                            handleAddToCartResponse(response);
                        }

                        @Override
                        public void onFailure(VolleyError err) {
                            hideProgressDialog();
                        }
                    });
            VolleyClient.getInstance(appContext.getApplicationContext()).sendRequest(model);

        } catch (Exception ex) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception) + " " +
                    ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

    }

    /**
     * Handles the response for the spin and win feature to determine if the wheel is due to show.
     * @param spinWinResponse The spin and win data from the response.
     * @return True if the spin and win wheel is due to display, false otherwise.
     */
    private boolean isSpinWinDue(SpinWinResponse spinWinResponse) {
        boolean isSpinWinDue = false;
        long spinWinDisplayTime = Long.parseLong(AppPreferences.getSpinWinDisplayTime(appContext));
        long spinWinUsedTime = Long.parseLong(AppPreferences.getSpinWinUsedTime(appContext));

        long spinWinDisplayTimeDiff = System.currentTimeMillis() - spinWinDisplayTime;
        // Elapsed milliseconds become fractional days. For example, 129,600,000 ms / 86,400,000 =
        // 1.5 days.
        float spinWinDisplayDays = spinWinDisplayTimeDiff / (1000F * 60 * 60 * 24);

        long spinWinUsedTimeDiff = System.currentTimeMillis() - spinWinUsedTime;
        float spinWinUsedDays = spinWinUsedTimeDiff / (1000F * 60 * 60 * 24);

        // A used-days value of exactly 0 would skip the interval check. After the wheel has been
        // used, the popup stays suppressed until wheel_display_interval days have passed.
        if (spinWinUsedDays != 0) {
            if (spinWinUsedDays < Float.parseFloat(spinWinResponse.getWheelDisplayInterval())) {
                return false;
            }
        }

        // The wheel is due once days since the last close reach maximum_display_frequency. With a
        // frequency of 2, a close 1.5 days ago returns false and one 2.0 days ago returns true.
        if (!(spinWinDisplayDays < Float.parseFloat(spinWinResponse.getMaximumDisplayFrequency()))) {
            isSpinWinDue = true;
        }
        return isSpinWinDue;
    }

    /**
     * Creates a section in the Home View for Countdown Banners
     */
    private void addCountdownBannerSection(int position, String heading, ArrayList<CountdownBanner> countdownBanners) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment counterDownFragment = new CountdownBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragmentPosition", position);
        bundle.putString("heading", heading);
        bundle.putSerializable("countdownBannersList", countdownBanners);
        bundle.putInt("deviceWidth", screenWidth);
        counterDownFragment.setArguments(bundle);
        frgTransaction.replace(getSectionLayout(position).getId(), counterDownFragment, "countdown_banner" + position);
        frgTransaction.commit();
    }

    /*
     *  Creates a section in the Home View for Grid Banners
     */
    private void addGridBannerSection(int position, String heading, ArrayList<GridBanner> gridBanner) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment gridFragment = new GridBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", heading);
        bundle.putSerializable("gridBannersList", gridBanner);
        bundle.putInt("deviceWidth", screenWidth);
        gridFragment.setArguments(bundle);
        frgTransaction.replace(getSectionLayout(position).getId(), gridFragment, "grid_banner" + position);
        frgTransaction.commit();
    }

    /*
     *  Creates a section in the Home View for Horizontal Sliding Banners
     */
    private void addHorizontalSlidingBannerSection(int position, String heading, ArrayList<HorizontalSlidingBanner> slidingBanner) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment slidingBannerFragment = new HorizontalSlidingBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", heading);
        bundle.putSerializable("horizontalSlidingBannersList", slidingBanner);
        bundle.putInt("deviceWidth", screenWidth);
        slidingBannerFragment.setArguments(bundle);
        frgTransaction.replace(getSectionLayout(position).getId(), slidingBannerFragment, "horizontal_sliding_banner" + position);
        frgTransaction.commit();
    }

    /**
     * Opens WhatsApp chat with the given phone number.
     * If WhatsApp is installed, opens the chat directly.
     * If not installed, redirects to the Play Store for installation.
     *
     * @param number The phone number (with country code) to start a chat.
     *               The leading '+' sign will be stripped before use.
     */
    private void openWhatsApp(String number) {
        // WhatsApp jids take the number without "+". Separators are stripped when the jid is built
        // below.
        if (number.startsWith("+")) {
            number = number.substring(1);
        }

        // Opens the Conversation activity directly by component name. If the package is absent,
        // this goes to the Play Store listing instead.
        if (isAppInstalled("com.whatsapp")) {

            Intent sendIntent = new Intent(Intent.ACTION_MAIN);

            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));

            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net"); //phone number without "+" prefix

            startActivity(sendIntent);

        } else {

            Uri uri = Uri.parse("market://details?id=com.whatsapp");

            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }
    }

    /**
     * Handles the response from the server after a language fetch request.
     * If embedded translations are present, processes them immediately.
     * Otherwise, decides whether to fetch details for a new language based on timestamp.
     *
     * @param response  The server response in JSON format.
     * @param iso_code  The ISO code of the language to check/fetch.
     */
    private void handleLanguageResponse(String response, String iso_code) {
        try {

            JSONObject responseObj = new JSONObject(response);
            String message = responseObj.getString("install_module");
            if (!message.toString().trim().isEmpty()) {
                CommonMethods.showExceptionDialog(this, message.toString().trim());
            } else {
                Main_Language mainLanguage = new Gson().fromJson(response.toString(), Main_Language.class);
                if (mainLanguage.getTranslated_texts().length > 0) {
                    // The ISO code comes from the first translated text, not from the iso_code
                    // argument.
                    new LanguageLoadTask(mainLanguage.getTranslated_texts()[0].getIso_code(), mainLanguage.getTranslated_texts()).execute(new String[0]);
                } else {
                    String languageRecord = responseObj.getString("languages_record");
                    JSONArray languageArray = new JSONArray(languageRecord);
                    List<Languages_Record> languagesList = new ArrayList<>();
                    for (int i = 0; i < languageArray.length(); i++) {
                        JSONObject recordObj = languageArray.getJSONObject(i);
                        languagesList.add(new Gson().fromJson(recordObj.toString(), Languages_Record.class));
                    }
                    if (languagesList.size() > 0) {
                        for (int i = 0; i < languagesList.size(); i++) {
                            String response_id = languagesList.get(i).getIso_code();
                            String response_timestamp = languagesList.get(i).getTimestamp();
                            if (iso_code != null && !iso_code.isEmpty()) {
                                if (iso_code.equalsIgnoreCase(response_id)) {
                                    // An empty stored timestamp means this language was never
                                    // fetched: store the timestamp and pull the full text set.
                                    if (AppPreferences.getStringValue(getApplicationContext(), response_id).isEmpty()) {
                                        AppPreferences.saveString(getApplicationContext(), response_id, response_timestamp);
                                        fetchLanguageDetails(AppPreferences.getViewStoreUrl(getApplicationContext()), iso_code, false);
                                    } else {
                                        String old_timestamp = AppPreferences.getStringValue(getApplicationContext(), response_id);

                                        // Timestamps are compared as ints. A newer server value
                                        // triggers a refetch; an equal or older one just restarts
                                        // the activity. A non-numeric or out-of-int-range value
                                        // throws and is routed to handleException.
                                        if (Integer.parseInt(old_timestamp) < Integer.parseInt(response_timestamp)) {
                                            AppPreferences.saveString(getApplicationContext(), response_id, response_timestamp);
                                            fetchLanguageDetails(AppPreferences.getViewStoreUrl(getApplicationContext()), iso_code, false);
                                        } else {
                                            CommonMethods.restartActivity(this);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            CommonMethods.handleException(this, exc);
        }
    }

    /**
     * Shows the spin-and-win page full-screen in a non-cancelable dialog. Only the close button
     * dismisses it and records the display time that isSpinWinDue measures from.
     */
    private void showSpinWinPopup() {
        hideProgressDialog();
        View popupView = LayoutInflater.from(appContext).inflate(R.layout.spin_win_webview_popup, null);
        Dialog spinWinDialog = new Dialog(this);
        spinWinDialog.setContentView(popupView);
        spinWinDialog.setCancelable(false);
        spinWinDialog.show();

        WebView spinWinWebview = (WebView) popupView.findViewById(R.id.spin_win_webview);
        spinWinWebview.getSettings().setLoadsImagesAutomatically(true);
        // The wheel page needs JavaScript and DOM storage to run.
        spinWinWebview.getSettings().setJavaScriptEnabled(true);
        spinWinWebview.requestFocusFromTouch();
        spinWinWebview.getSettings().setDomStorageEnabled(true);
        spinWinWebview.getSettings().setLoadWithOverviewMode(true);
        spinWinWebview.getSettings().setUseWideViewPort(true);
        spinWinWebview.getSettings().setBuiltInZoomControls(true);
        spinWinWebview.getSettings().setDisplayZoomControls(false);
        spinWinWebview.getSettings().setSupportZoom(true);

        spinWinWebview.getSettings().setDefaultTextEncodingName("utf-8");
        spinWinWebview.setWebChromeClient(new WebChromeClient());
        String url = AppPreferences.getViewStoreUrl(appContext) + "/index.php?fc=module&module=kbmobileapp&controller=AppSpinWin&version=1.3&content_only=1";
        spinWinWebview.loadUrl(url);

        spinWinWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation carrying is_wheel_used=1 records the use time and is not loaded.
                // Every other URL is loaded in this same WebView rather than handed to a browser.
                if (url.contains("is_wheel_used=1")) {
                    AppPreferences.setSpinWinUsedTime(appContext, String.valueOf(System.currentTimeMillis()));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // The size is set after show(). The dialog window then fills the screen.
        spinWinDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ImageView closeButton = (ImageView) popupView.findViewById(R.id.spin_win_webview_popup_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinWinDialog.dismiss();
                AppPreferences.setSpinWinDisplayTime(appContext, String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    /*
     *  Creates a section in the Home View for Square Banners
     */
    private void addSquareBannerSection(int position, String heading, ArrayList<SquareBanner> squareBanners) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment squareFragment = new SquareBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", heading);
        bundle.putSerializable("squareBannersList", squareBanners);
        bundle.putInt("deviceWidth", screenWidth);
        squareFragment.setArguments(bundle);
        frgTransaction.replace(getSectionLayout(position).getId(), squareFragment, "square_banner" + position);
        frgTransaction.commit();
    }

    /**
     * Updates the quantity of a product in the cart via the backend API.
     * Sends product and quantity information as JSON to the server and handles the response.
     *
     * @param productId The ID of the product whose quantity should be updated.
     * @param quantity  The new quantity to set for the product in the cart.
     */
    private void updateCartQuantity(final String productId, final String quantity) {
        showProgressDialog();

        String jsonProduct = buildCartProductsJson(productId, quantity);

        HashMap<String, String> params = new HashMap<>();
        params.put("cart_products", jsonProduct);
        params.put("session_data", globalClass.getSessionData());
        params.put("voucher", "");
        params.put("user_type", "");
        params.put("request_type", "update_product");
        params.put("pp_shippings", "[]");

        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext())
                .setURL(AppConstants.routeUpdateCartQuantity)
                .setMessage("ShoppingBagActivity.java - onUpdateQuantity_Click - Update quantity of the product")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleCartUpdateResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError err) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(model);
    }

    /**
     * Checks if an app with the given package name is installed on the device.
     *
     * @param uri The package name of the app to check (e.g., "com.whatsapp").
     * @return true if the app is installed, false otherwise.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean isInstalled;
        try {
            // NameNotFoundException is the sole signal for "not installed". Any other exception
            // propagates.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Builds a JSON string representing a product for the cart update API call.
     * This includes product ID or cart ID, quantity, and attribute/customization fields.
     *
     * @param productId The product or cart ID.
     * @param quantity  The quantity of the product.
     * @return JSON string representing the product array.
     */
    private String buildCartProductsJson(String productId, String quantity) {
        String jsonProduct = "";
        final JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject1 = new JSONObject();
        try {
            if (AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsPrestashop)) {
                jsonObject1.put("product_id", productId);
            }
            if (AppConstants.storeTypePrestashop.equalsIgnoreCase(AppConstants.cmsMagento)) {
                jsonObject1.put("cart_id", productId);
            }
            jsonObject1.put("quantity", quantity);
            jsonObject1.put("id_product_attribute", "0");
            jsonObject1.put("id_customization_field", "");
            jsonArray.put(jsonObject1);
            jsonObject.put("cart_products", jsonArray);
            jsonProduct = jsonObject.toString();

        } catch (Exception ex) {
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_text_exception) + " " +
                    ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return jsonProduct;
    }

    /**
     * Applies the theme tint to the chat and feedback FloatingActionButtons.
     */
    private void styleFloatingButtons() {
        CommonMethods.applyButtonTint(appContext, chatFab);
        CommonMethods.applyButtonTint(appContext, feedbackFab);
    }

    /**
     * Applies the custom home configuration from the API response to the UI.
     * Handles theme, font, tab bar, navigation, and other interface elements.
     * Also saves user preferences and adapts UI according to the API configuration.
     *
     * @param response JSON string containing the application's home configuration and theme settings.
     */
    private void applyHomeConfig(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Map<String, String> contact = new HashMap<>();
            List<Item> itemArrayList = new ArrayList<>();
            try {
                Home home = new Gson().fromJson(jsonObject.toString(), Home.class);
                String mobilePrimaryColor = jsonObject.getString("app_theme_color");
                String mobileAccentColor = jsonObject.getString("app_button_color");
                String mobileBackgroundColor = jsonObject.getString("app_background_color");
                // Forces the custom theme on every home load, whatever theme was selected before.
                AppPreferences.setThemeColor(appContext, AppConstants.themeCustom);
                // Check if the configuration has changed compared to saved preferences
                if (!AppPreferences.getColorPrimary(appContext).equalsIgnoreCase(mobilePrimaryColor) ||
                        !AppPreferences.getColorAccent(appContext).equalsIgnoreCase(mobileAccentColor) ||
                        !AppPreferences.getBackgroundColor(appContext).equalsIgnoreCase(mobileBackgroundColor) || !AppPreferences.getButtonTextColor(appContext).equalsIgnoreCase("ffffff")) {
                    AppPreferences.setColorPrimary(appContext, mobilePrimaryColor);
                    AppPreferences.setColorAccent(appContext, mobileAccentColor);
                    AppPreferences.setBackgroundColor(appContext, mobileBackgroundColor);
                    AppPreferences.setButtonTextColor(appContext, "ffffff");
                    applyTopLayoutColor();
                    styleToolbar();
                    styleFloatingButtons();
                }
                // Fonts are stored with a "fonts/" prefix, so the comparison adds it. changeFont
                // receives the bare name.
                String fontStyle = "fonts/" + home.getFontStyle();
                if (!AppPreferences.getFontType(appContext).equalsIgnoreCase(fontStyle)) {
                    CommonMethods.changeFont(this, home.getFontStyle());
                }
                globalClass.setBottomNavigationStatus(home.getIsTabBarEnabled());
                globalClass.setTabBar(home.getTabBar());
                CommonMethods.inflateBottomNavigation(MainActivity.this, (ViewGroup) findViewById(R.id.bottom_navigation_view_main_activity), "Home");

                CommonMethods.applyBottomPadding(MainActivity.this, R.id.bottom_navigation_view_main_activity, new int[]{R.id.linearLayoutAboveBottomNavigationViewContainer, R.id.relativeLayoutChatFab, R.id.relativeLayoutFeedbackFab});

                CommonMethods.buildCategoryTree(appContext, home.getMenu_Categories());
                if (drawerFragment != null) {
                    drawerFragment.applyHomeData(home);
                }

                SpinWinResponse spinWinResponse = home.getSpinWinResponse();
                // The first ever display (empty stored display time) shows the popup
                // unconditionally. After that it waits on isSpinWinDue.
                if (spinWinResponse != null && spinWinResponse.isSpinWinEnabled()) {
                    if (AppPreferences.getSpinWinDisplayTime(appContext).equalsIgnoreCase("")) {
                        showSpinWinPopup();
                    } else if (isSpinWinDue(spinWinResponse)) {
                        showSpinWinPopup();
                    }
                }


                if (home.getAddToCartRedirectEnabled() != null && home.getAddToCartRedirectEnabled().equalsIgnoreCase("1")) {
                    globalClass.setAddToCartRedirect(true);
                } else {
                    globalClass.setAddToCartRedirect(false);
                }


                if (home.getDisplayLogoOnTitleBar() != null && home.getDisplayLogoOnTitleBar().equalsIgnoreCase("1")) {
                    String logoUrl = home.getTitleBarLogoUrl();

                    // With the logo option on but no usable URL, this falls back to the localized
                    // "Home" title.
                    if (logoUrl == null || logoUrl.trim().isEmpty()) {
                        homeTitleText.setVisibility(View.VISIBLE);
                        homeTitleText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_home));
                    } else {
                        toolbarLogo.setVisibility(View.VISIBLE);
                        Picasso.with(appContext).load(logoUrl.trim()).into(toolbarLogo);
                        toolbarLogo.setOnClickListener(null);
                    }
                } else {
                    homeTitleText.setVisibility(View.VISIBLE);
                    homeTitleText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_home));
                }

                // Sections are added before the empty-home check because addHomeElements
                // increments sectionCount.
                addHomeElements(response);

                if (home.getWishlist_active() != null && home.getWishlist_active().equalsIgnoreCase("1")) {
                    AppPreferences.setWishlistActiveStatus(appContext, home.getWishlist_active().trim());
                } else {
                    AppPreferences.setWishlistActiveStatus(appContext, "0");
                }
                // sectionCount is never reset, so a second home load in the same instance adds to
                // the old count.
                if (sectionCount == 0) {
                    emptyHomeLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                } else {
                    emptyHomeLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception exc) {
                CommonMethods.handleException(this, exc);
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            CommonMethods.handleException(this, e);
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies the theme styling to the toolbar.
     */
    private void styleToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        CommonMethods.applyViewBackgroundResource(appContext, toolbar);
    }

    /**
     * Parses home elements from the response JSON and adds them as sections in the Home view.
     * Maps each element type to its adapter/fragment and adds to the Home.
     *
     * @param response The JSON string containing home elements.
     */
    private void addHomeElements(String response) {
        try {
            JSONObject activityElementJsonObj = new JSONObject(response);
            JSONArray elementArray = activityElementJsonObj.getJSONArray("elements");
            for (int j = 0; j < elementArray.length(); j++) {
                JSONObject elementObj = elementArray.getJSONObject(j);
                String elementType = elementObj.getString("element_type");
                if (elementType.equalsIgnoreCase("categories_top")) {
                    ArrayList<TopCategory> topCategories = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        topCategories.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), TopCategory.class));
                    }
                    addTopCategorySection(j, topCategories);
                } else if (elementType.equalsIgnoreCase("banners_square")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<SquareBanner> squareBannerList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        squareBannerList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), SquareBanner.class));
                    }
                    addSquareBannerSection(j, HEADER, squareBannerList);
                } else if (elementType.equalsIgnoreCase("banners_horizontal_sliding")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<HorizontalSlidingBanner> horizontalSlidingBannerList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        horizontalSlidingBannerList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), HorizontalSlidingBanner.class));
                    }
                    addHorizontalSlidingBannerSection(j, HEADER, horizontalSlidingBannerList);
                } else if (elementType.equalsIgnoreCase("banners_grid")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<GridBanner> gridBannerList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        gridBannerList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), GridBanner.class));
                    }
                    addGridBannerSection(j, HEADER, gridBannerList);
                } else if (elementType.equalsIgnoreCase("banners_countdown")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<CountdownBanner> countdownBannerList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        countdownBannerList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), CountdownBanner.class));
                    }
                    addCountdownBannerSection(j, HEADER, countdownBannerList);
                } else if (elementType.equalsIgnoreCase("products_square")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<Products> fproductList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        fproductList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), Products.class));
                    }
                    // Square and grid products share one fragment; the span count is 1 for
                    // "products_square" and 2 for "products_grid".
                    addSquareProductsSection(j, HEADER, fproductList, 1);
                } else if (elementType.equalsIgnoreCase("products_horizontal")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<Products> sproductList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        sproductList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), Products.class));
                    }
                    addHorizontalProductsSection(j, HEADER, sproductList);
                } else if (elementType.equalsIgnoreCase("products_grid")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<Products> fproductList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        fproductList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), Products.class));
                    }
                    addSquareProductsSection(j, HEADER, fproductList, 2);
                } else if (elementType.equalsIgnoreCase("products_recent")) {
                    String HEADER = elementObj.getString("heading");
                    ArrayList<Products> recentProductList = CommonMethods.getRecentProducts(this);
                    // An empty recent list adds no fragment, but the position is still recorded so
                    // onResume can fill it once products exist.
                    if (recentProductList.size() > 0) {
                        addHorizontalProductsSection(j, HEADER, recentProductList);
                    }
                    recentProductHeading = HEADER;
                    recentProductSections.add(j);
                } else if (elementType.equalsIgnoreCase("banners_custom")) {
                    String HEADER = elementObj.getString("heading");
                    String isSliding = elementObj.getString("is_sliding");
                    ArrayList<CustomBanner> customBannerList = new ArrayList<>();
                    JSONArray childArray = elementObj.getJSONArray("data");
                    for (int k = 0; k < childArray.length(); k++) {
                        customBannerList.add(new Gson().fromJson(childArray.getJSONObject(k).toString(), CustomBanner.class));
                    }
                    // Custom banners always get span count "0" as a string.
                    addCustomBannerSection(j, HEADER, isSliding, String.valueOf(0), customBannerList);
                }
                sectionCount++;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the background color to the top layout based on app preferences.
     * Checks for null and retrieves the color from AppPreferences for the current context.
     */
    private void applyTopLayoutColor() {
        // Two lookups are needed because the layout may be absent. The stored color is parsed
        // through parseColorSafe.
        if (findViewById(R.id.main_activity_top_main_layout) != null) {
            findViewById(R.id.main_activity_top_main_layout).setBackgroundColor(CommonMethods.parseColorSafe(AppPreferences.getBackgroundColor(appContext)));
        }
    }

    /**
     * Handles the response from an API call to update the cart quantity.
     * Parses the response, updates the cart count and menu, and displays relevant success or error messages.
     *
     * @param response JSON string from the backend after an attempt to update cart quantity.
     */
    private void handleCartUpdateResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject responseObj = new JSONObject(response);
            String message = responseObj.getString("install_module");
            if (!message.toString().trim().isEmpty()) {
                CommonMethods.showExceptionDialog(this, message.toString().trim());
            } else {
                String status = responseObj.getString("status");

                String messageText = responseObj.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // A "success" response must carry cart.total_cart_items, or the whole handler
                    // falls into handleException.
                    int itemCount = responseObj.getJSONObject("cart").getInt("total_cart_items");
                    CommonMethods.setCartCount(appContext, itemCount);
                    CommonMethods.updateMenuBadges(appContext, MainActivity.optionsMenu, MainActivity.this);
                    if (itemCount > 0) {
                        if (!messageText.trim().isEmpty())
                            Toast.makeText(appContext, messageText, Toast.LENGTH_SHORT).show();
                    } else {
                        // Writes a count of 0 even though itemCount is already 0 on this path.
                        CommonMethods.setCartCount(appContext, 0);
                        if (!messageText.trim().isEmpty())
                            Toast.makeText(appContext, messageText, Toast.LENGTH_SHORT).show();
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!messageText.trim().isEmpty())
                        Toast.makeText(appContext, messageText, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            CommonMethods.handleException(this, ex);
        }
    }

    /**
     * Sets up click listener for the profile image view in the toolbar.
     * Opens LoginSignupActivity when isLoggedIn() of the global state is false.
     */
    private void setProfileClickListener() {
        profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Login/signup opens only when the global flag read through
                // isLoggedIn() is false.
                if (!globalClass.isLoggedIn()) {
                    Intent intent = new Intent(appContext, LoginSignupActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Handles the backend response after a cart product request.
     * Updates UI state and cart icon badge in the app based on success or failure.
     *
     * @param response The JSON response as a string from the backend API.
     */
    private void handleAddToCartResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject responseObj = new JSONObject(response);
            String message = responseObj.getString("install_module");
            if (!message.toString().trim().isEmpty()) {
                CommonMethods.showExceptionDialog(this, message.toString().trim());
            } else {
                String status = responseObj.getString("status");
                String messageText = responseObj.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    int itemCount = responseObj.getJSONObject("cart").getInt("total_cart_items");
                    CommonMethods.setCartCount(appContext.getApplicationContext(), itemCount);
                    CommonMethods.updateMenuBadges(appContext, MainActivity.optionsMenu, MainActivity.this);
                    if (itemCount > 0) {
                        if (!messageText.trim().isEmpty()) Toast.makeText(appContext, messageText, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!messageText.trim().isEmpty()) Toast.makeText(appContext, messageText, Toast.LENGTH_SHORT).show();
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!messageText.trim().isEmpty()) Toast.makeText(appContext, messageText, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            CommonMethods.handleException(this, ex);
        }
    }

    /**
     * Sets up a click listener for the user name text view in the toolbar.
     * Launches LoginSignupActivity when clicked, if isLoggedIn() of the global state is false.
     */
    private void setUserNameClickListener() {
        userNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!globalClass.isLoggedIn()) {
                    Intent intent = new Intent(appContext, LoginSignupActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows a dialog confirming to the user that their order has been placed successfully.
     */
    private void showOrderPlacedDialog() {

        // The font name is passed with its "fonts/" prefix removed, and the same font is used for
        // both dialog font slots.
        new MaterialDialog.Builder(MainActivity.this).typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", "")).title(CommonMethods.getLocalizedString(appContext, R.string.app_text_congratulations)).titleColorRes(R.color.intro_social_color).content(CommonMethods.getLocalizedString(appContext, R.string.app_text_msg_order_placed_email)).contentColorRes(R.color.dark_black).positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_text_okay)).show();

    }

    /**
     * Fetches configuration settings for the app from the backend, including WhatsApp, chat, fingerprint, phone number, and GDPR configuration.
     * Updates relevant app preferences and enables/disables chat options based on the result.
     */
    private void fetchConfigurations() {
        showProgressDialog();
        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext())
                .setURL(AppConstants.routeGetConfig)
                .setMessage("MainActivity.java - getConfigurations")
                .setHeaderParams(null).setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            String message = responseObj.getString("install_module");
                            if (message.trim().isEmpty()) {

                                JSONObject configObj = responseObj.getJSONObject("whatsapp_configurations");
                                whatsappEnabled = configObj.getBoolean("is_enabled");
                                whatsappNumber = configObj.getString("chat_number");

                                if (responseObj.has("gdpr_configurations")) {
                                    JSONObject gdprObj = responseObj.getJSONObject("gdpr_configurations");
                                    GdprConfig config = new Gson().fromJson(gdprObj.toString(), GdprConfig.class);
                                    globalClass.setGdprConfig(config);
                                }

                                // The image-search flag is stored through
                                // setImageSearchEnabled. When the key is absent it counts as off.
                                if (responseObj.has("enable_image_search")) {
                                    if (responseObj.getString("enable_image_search").equalsIgnoreCase("1")) {
                                        globalClass.setImageSearchEnabled(true);
                                    } else {
                                        globalClass.setImageSearchEnabled(false);
                                    }
                                } else {
                                    globalClass.setImageSearchEnabled(false);
                                }

                                JSONObject logConfig = responseObj.getJSONObject("log_configurations");
                                String loggingEnabled = logConfig.getString("status");

                                JSONObject chatObject = responseObj.getJSONObject("zopim_chat_configurations");
                                String isChatEnabled = chatObject.getString("status");
                                String apiKey = chatObject.getString("chat_api_key");

                                JSONObject fingerPrintObject = responseObj.getJSONObject("fingerprint_configurations");
                                String isFingerPrintEnabled = fingerPrintObject.getString("is_enabled");

                                JSONObject phoneNumberObject = responseObj.getJSONObject("phone_number_registartion_configurations");
                                String isPhoneNumberRegistrationEnabled = phoneNumberObject.getString("is_enabled");
                                String isPhoneNumberMandatory = phoneNumberObject.getString("is_mandatory");

                                if (isFingerPrintEnabled.equalsIgnoreCase("1")) {
                                    AppPreferences.setFingerprintEnabledStatus(appContext, true);
                                } else {
                                    AppPreferences.setFingerprintEnabledStatus(appContext, false);
                                }

                                if (isPhoneNumberMandatory.equalsIgnoreCase("1")) {
                                    AppPreferences.setPhoneNumberMandatory(appContext, "1");
                                } else {
                                    AppPreferences.setPhoneNumberMandatory(appContext, "0");
                                }

                                if (isPhoneNumberRegistrationEnabled.equalsIgnoreCase("1")) {
                                    AppPreferences.setPhoneNumberRegistrationEnabled(appContext, "1");
                                } else {
                                    AppPreferences.setPhoneNumberRegistrationEnabled(appContext, "0");
                                }

                                if (loggingEnabled.equalsIgnoreCase("1")) {
                                    AppPreferences.setLoggingEnabled(getApplicationContext(), true);
                                } else {
                                    AppPreferences.setLoggingEnabled(getApplicationContext(), false);
                                }

                                // WhatsApp takes precedence over Zopim. Zopim is initialised only
                                // when its status is "1" and the API key is non-empty. Otherwise
                                // the chat button is hidden and scroll-based toggling stops.
                                if (whatsappEnabled) {
                                    chatEnabled = true;
                                    chatFab.show();
                                }
                                else if (isChatEnabled.equalsIgnoreCase("1") && !apiKey.isEmpty()) {
                                    ZopimChat.init(apiKey);
                                    chatEnabled = true;
                                    chatFab.show();
                                }
                                else {
                                    chatEnabled = false;
                                    chatFab.hide();
                                }
                            }
                            else {
                                CommonMethods.showExceptionDialog(MainActivity.this, message.trim());
                            }
                        } catch (JSONException ex) {
                            CommonMethods.handleException(MainActivity.this, ex);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError err) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(model);
        // The progress dialog is hidden right after the request is queued, not when the response
        // arrives.
        hideProgressDialog();
    }

    /**
     * Hides any visible progress dialog and shows a new one with default styling and messaging.
     * Used to indicate loading or processing to the user.
     */
    public void showProgressDialog() {
        hideProgressDialog();
        try {
            progressDialog = new MaterialDialog.Builder(MainActivity.this).typeface(AppPreferences.
                    getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", "")).
                    title(CommonMethods.getLocalizedString(appContext, R.string.app_text_wait))
                    .content(CommonMethods.getLocalizedString(appContext, R.string.app_text_loading))
                    .autoDismiss(false).progress(true, 0).build();
            progressDialog.show();

        } catch (Exception exc) {
        }
    }

    /*=================================Functions/Callbacks triggered by implementing interface - START===================================
    *
    * ===============================================================================================
    */

    /**
     * Slider callback. Not used in this implementation.
     *
     * @param slider The slider instance (ignored).
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Called when GoogleApiClient connection fails.
     *
     * @param connectionResult The connection result (ignored).
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Called when the result of an action is returned as a string.
     * Passes the value on to addToCart.
     *
     * @param value The result string value.
     */
    @Override
    public void onResult(String value) {
        addToCart(value);
    }

    /*==================================Functions/Callbacks triggered by implementing interface - END====================================
    * */

    /**
     * Fetches language details from the backend using the translations route.
     * The request can be used to either check the language timestamp (for updates) or to
     * fetch all translated texts for a specific language, depending on the boolean parameter.
     *
     * @param storeUrl   The store URL; not used by the request.
     * @param isoCode    The ISO code of the language to fetch or check.
     * @param isTimestamp True if only the timestamp should be fetched, false to fetch all app texts.
     */
    public void fetchLanguageDetails(String storeUrl, final String isoCode, boolean isTimestamp) {
        HashMap<String, String> parmas = new HashMap<>();
        if (isTimestamp) {
            parmas.put("get_lang_timestamp_record", "true");
        } else {
            parmas.put("all_app_texts", "true");
        }
        showProgressDialog();
        NetworkModel model = new NetworkModel(getApplicationContext()).setActivity(this).setContext(getApplicationContext())
                .setURL(AppConstants.routeGetTranslations)
                .setMessage("MainActivity.java - setLanaguageDetails - Fetch language details/Check Timestamp")
                .setHeaderParams(null)
                .setParams(parmas)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleLanguageResponse(response, isoCode);
                    }

                    @Override
                    public void onFailure(VolleyError err) {
                        hideProgressDialog();
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(model);
    }

    /**
     * Handles a callback to hide a section layout at a given position.
     * Supports dynamic hiding of UI sections based on certain events or results.
     *
     * @param values Expected parameters:
     *               values[0] - action string ("hide")
     *               values[1] - position (Integer) of the layout to hide
     */
    @Override
    public void onResult(Object... values) {
        // Assumes values[0] is a String and values[1] an Integer. Other types throw
        // ClassCastException, and a lone "hide" throws an index error.
        if (values.length > 0 && ((String) values[0]).equalsIgnoreCase("hide")) {
            LinearLayout linearLayout = getSectionLayout(((Integer) values[1]));
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the feedback form input fields (title and message) in the provided view.
     * Displays error messages and sets focus on the invalid fields if validation fails.
     *
     * @param view The root View containing the feedback form's input fields.
     * @return True if both title and message are non-empty, false otherwise.
     */
    public boolean validateFeedbackForm(View view) {
        boolean valid = true;
        titleEdit = view.findViewById(R.id.editTextTitle);
        messageEdit = view.findViewById(R.id.editTextMessage);
        titleEdit.setError(null);
        messageEdit.setError(null);
        String title = titleEdit.getText().toString().trim();
        String detail = messageEdit.getText().toString().trim();
        if (title.isEmpty()) {
            titleEdit.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
            titleEdit.requestFocus();
            valid = false;
        }
        if (detail.isEmpty()) {
            messageEdit.setError(CommonMethods.getLocalizedString(appContext, R.string.app_text_required));
            messageEdit.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * Updates the cart quantity of the given product.
     *
     * @param productId  The product's ID.
     * @param cartQty    The cart quantity value.
     * @return {@code boolean} Always returns false.
     */
    @Override
    public boolean onQuantityIncreased(String productId, String cartQty) {
        updateCartQuantity(productId, cartQty);
        return false;
    }

    /**
     * Dismisses the current progress dialog if it is visible.
     */
    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // hide() followed by dismiss() is guarded by isShowing. Exceptions such as those
                // from a closed window are swallowed.
                progressDialog.hide();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles post-processing of home data fetched from the backend.
     * Parses the supplied JSON, resets the cart state when a new cart id is returned and builds the home UI.
     *
     * @param response JSON string containing the home data from API.
     */
    public void onHomeDataLoaded(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            String message = responseObj.getString("install_module");
            if (!message.toString().trim().isEmpty()) {
                CommonMethods.showExceptionDialog(this, message.toString().trim());
            } else {
                dataLoaded = true;
                // The order-placed dialog appears once, then the status is cleared so a reload
                // does not repeat it.
                if (orderPlacedStatus.equalsIgnoreCase("success")) {
                    showOrderPlacedDialog();
                    orderPlacedStatus = "";
                }
                if (responseObj.has("cart_id")) {
                    String cartId = responseObj.getString("cart_id");
                    globalClass.setSessionData(cartId);
                    AppPreferences.saveCartSession(this, appContext, cartId);
                    globalClass.setCartCount(0);
                    globalClass.setCartItemsList(new ArrayList<String>());
                    AppPreferences.setCartItemsList(appContext, new ArrayList<String>());
                    AppPreferences.setCartItemCount(appContext, 0);

                }

                globalClass.setShippingMethodCode("");
                globalClass.setGuestLogin(false);
                AppPreferences.setLoginGuest(appContext, false);
                if (!globalClass.isLoggedIn()) {
                    globalClass.setUserEmail("");
                }
                applyHomeConfig(responseObj.toString());
                setProfileClickListener();
                setUserNameClickListener();
            }
        } catch (Exception ex) {
            CommonMethods.handleException(this, ex);
        }
    }

    /**
     * Sends a remove_product cart request with quantity "1" when the quantity is "0",
     * otherwise updates the cart quantity of the product.
     *
     * @param productId   Product ID to update.
     * @param cartQty     Product quantity.
     * @return {@code boolean} Always returns false.
     */
    @Override
    public boolean onQuantityDecreased(String productId, String cartQty) {
        // A quantity of "0" is turned into a remove_product request sent with quantity "1". Any
        // other value is sent as an update.
        if (cartQty.equalsIgnoreCase("0")) {
            cartQty = "1";
            addProductToCart(cartQty, productId, "", "");
        } else {
            updateCartQuantity(productId, cartQty);
        }
        return false;
    }

    /**
     * Shows the feedback dialog with custom title, description, and action buttons.
     * Handles feedback submission logic and email composition using Materialdialogs library.
     */
    public void showFeedbackDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this).title(CommonMethods.getLocalizedString(appContext, R.string.app_text_share_feedback)).customView(R.layout.layout_feedback_form, true).positiveText(CommonMethods.getLocalizedString(appContext, R.string.app_text_share_intent_title)).negativeText(CommonMethods.getLocalizedString(appContext, R.string.app_text_cancel)).typeface(AppPreferences.getFontType(appContext).replace("fonts/", ""), AppPreferences.getFontType(appContext).replace("fonts/", "")).cancelable(true).autoDismiss(false).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    // The dialog stays open until both fields pass validation.
                    if (validateFeedbackForm(dialog.getView())) {
                        dialog.dismiss();
                        sendFeedbackEmail();
                    }
                } catch (Exception exc) {
                    CommonMethods.handleException(MainActivity.this, exc);
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).build();

        // The hints are set on the inflated custom view before showing. validateFeedbackForm later
        // rebinds the same fields from the dialog view.
        View view = dialog.getCustomView();
        titleEdit = view.findViewById(R.id.editTextTitle);
        messageEdit = view.findViewById(R.id.editTextMessage);

        titleEdit.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_review_title));

        messageEdit.setHint(CommonMethods.getLocalizedString(appContext, R.string.app_text_review_comment));

        dialog.show();
    }

    /**
     * Triggers the add-to-cart process for a given product.
     *
     * @param product Product identifier.
     */
    public void addToCart(String product) {
        CommonMethods.addToCart(getApplicationContext(),this,product, optionsMenu);
    }

    /**
     * Updates the cart quantity of the given product. Always returns false.
     *
     * @param productId  Product ID.
     * @param cartQty    Product quantity.
     * @return {@code boolean} False.
     */
    @Override
    public boolean onQuantityEntered(String productId, String cartQty) {
        updateCartQuantity(productId, cartQty);
        return false;
    }

    /**
     * Sends user feedback as an email to the support team using a system email chooser.
     */
    public void sendFeedbackEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@store.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_exception));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageEdit.getText().toString().trim());
        // EXTRA_SUBJECT is put twice, and this later value replaces the localized subject set
        // above.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Storefront PrestaShop Feedback -" + titleEdit.getText().toString().trim());
        startActivity(Intent.createChooser(emailIntent, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_send_email)));
    }

    /**
     * Handles the system back press. Supports double-back-to-exit pattern.
     * Shows a Toast message if the back button is pressed once, exits the activity if pressed again.
     */
    @Override
    public void onBackPressed() {
        // A second back press within 3000 ms exits. After that the flag resets and the prompt
        // toast shows again.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 3000);
            backPressedOnce = true;
            Toast.makeText(appContext, CommonMethods.getLocalizedString(appContext, R.string.app_text_press_back_again_to_exit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the activity is first created.
     * Sets up initial views, toolbar, drawer, floating buttons, and other core UI components.
     * Also subscribes to Firebase notifications and requests the home screen data.
     *
     * @param savedInstanceState Bundle containing activity's previous state, or null if none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = getApplicationContext();
        // Cast assumes the Application class is GlobalClass.
        globalClass = (GlobalClass) appContext;

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_action_menu);
        setSupportActionBar(myToolbar);
        CommonMethods.applyViewBackgroundResource(appContext, myToolbar);
        CommonMethods.applyTransparentStatusBar(myToolbar, getWindow(), getResources());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Registered while the screen is resumed. Its handler stores the FCM token and subscribes
        // to the ANDROID_USERS topic.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    String token = intent.getExtras().getString("token");
                    AppPreferences.setFcmId(getApplicationContext(), token);
                    boolean isFirebaseInitialized = CommonMethods.isFirebaseInitialized();
                    if (isFirebaseInitialized)
                        FirebaseMessaging.getInstance().subscribeToTopic("ANDROID_USERS");
                }
            }
        };

        // Subscribes at startup as well, but only once Firebase is initialised.
        boolean isFirebaseInitialized = CommonMethods.isFirebaseInitialized();
        if (isFirebaseInitialized)
            FirebaseMessaging.getInstance().subscribeToTopic("ANDROID_USERS");
        homeTitle = CommonMethods.getLocalizedString(appContext, R.string.app_text_home);
        shareLogTitle = CommonMethods.getLocalizedString(appContext, R.string.app_text_share_log);

        userNameText = (TextView) findViewById(R.id.textViewUserName);
        homeTitleText = (TextView) findViewById(R.id.textViewHomeTitle);
        noDataText = (TextView) findViewById(R.id.textViewNoData);
        contactAdminText = (TextView) findViewById(R.id.textViewContactAdmin);
        CommonMethods.styleTextView(appContext, userNameText);
        profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
        toolbarLogo = (ImageView) findViewById(R.id.toolbarLogoImageView);
        emptyHomeLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyHomePage);
        specialProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSpecialProducts);
        newProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentNewProducts);

        // The drawer fragment must exist in activity_main, or setUpDrawer throws.
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.main_navigation_drawer_fragment);
        drawerFragment.setUpDrawer((DrawerLayout) findViewById(R.id.drawerLayout), myToolbar);
        applyTopLayoutColor();

        chatFab = (FloatingActionButton) findViewById(R.id.chat_support_fab);
        feedbackFab = (FloatingActionButton) findViewById(R.id.fabFeedbackButton);

        feedbackFab.setVisibility(View.GONE);

        Drawable drawable = getResources().getDrawable(android.R.drawable.ic_input_add);
        // Clone the Drawable, and change it to whatever colour you need.
        drawable = drawable.getConstantState().newDrawable().mutate();
        // -65536 is opaque red (0xFFFF0000) as an ARGB int. The drawable is not used further here.
        drawable.setColorFilter(-65536, PorterDuff.Mode.MULTIPLY);

        CommonMethods.applyButtonTint(appContext, chatFab);
        CommonMethods.applyButtonTint(appContext, feedbackFab);

        chatFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whatsappEnabled) {
                openWhatsApp(whatsappNumber);
            } else {
                Intent intent = new Intent(MainActivity.this, ZopimChatActivity.class);
                startActivity(intent);
            }}
        });

        feedbackFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackDialog();
            }
        });

        noDataText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_no_data_found));
        contactAdminText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_module_not_installed));

        if (!globalClass.isLoggedIn()) {

            userNameText.setText(CommonMethods.getLocalizedString(appContext, R.string.app_text_login_signup));
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("orderPlaced")) {
                orderPlacedStatus = extras.getString("orderPlaced");
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollView = (NestedScrollView) findViewById(R.id.linearLayoutScrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scrolling down more than 20 px hides the chat button and scrolling up 20 px or
                // more shows it, only while chat is enabled. lastScrollY updates either way.
                int nowY = scrollView.getScrollY();
                int deltaY = nowY - lastScrollY;

                if (chatEnabled) {
                if (deltaY > 20) {
                        chatFab.hide();
                } else if (deltaY <= -20) {
                        chatFab.show();
                }
                lastScrollY = nowY;
            }

            lastScrollY = nowY;
        }
    });
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        GlobalClass.loadSettings(appContext);

        drawerItem = new Item("", "", "show", R.drawable.ic_launcher);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // The screen width is stored in globalClass through setScreenWidth.
        globalClass.setScreenWidth(screenWidth);

        HashMap<String, String> params = new HashMap<>();
        // The stored cart session id is sent so the server can keep the same cart. A new cart_id
        // in the reply resets the local cart.
        params.put("session_data", globalClass.getSessionData());
        NetworkModel model = new NetworkModel(getApplicationContext())
                .setURL(AppConstants.routeGetHome)
                .setActivity(this)
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("MainActivity - OnCreate - Fetching Home Screen Data")
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onSuccess(String response) {
                        onHomeDataLoaded(response);
                    }

                    @Override
                    public void onFailure(VolleyError err) {
                        dataLoaded = false;
                        scrollView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        VolleyClient.getInstance(appContext).sendRequest(model);
        // Attached after the request is sent. The listener keeps retrying until the menu views
        // exist.
        attachToolbarLayoutListener(myToolbar);
    }

    /**
     * Inflates the menu for the activity using the main toolbar menu resource.
     * Also sets menu item titles based on localized app strings and applies custom badge styling.
     *
     * @param menu The menu object to be inflated and customized.
     * @return true if the menu is displayed successfully.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar, menu);
        // Publish the menu before updating badges, which read optionsMenu.
        optionsMenu = menu;
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_search));
        final MenuItem wishlistMenuItem = menu.findItem(R.id.action_wishlist);
        wishlistMenuItem.setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_wishlist));
        final MenuItem cartMenuItem = menu.findItem(R.id.action_cart);
        cartMenuItem.setTitle(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cart));
        CommonMethods.updateMenuBadges(appContext, MainActivity.optionsMenu, MainActivity.this);
        return true;
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles taps on the options menu items in the toolbar.
     * Starts relevant activities (search, wishlist, cart) if data is loaded.
     * Defers to super class for the result.
     *
     * @param item The selected menu item.
     * @return the result from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (dataLoaded && id == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
        if (dataLoaded && id == R.id.action_wishlist) {
            Intent intent = new Intent(this, WishlistActivity.class);
            startActivity(intent);
        }
        if (dataLoaded && id == R.id.action_cart) {
            Intent intent = new Intent(this, ShoppingBagActivity.class);
            startActivity(intent);
        }
        // Always defers to super, so the home/drawer icon is handled there even after starting an
        // activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when activity goes to the background.
     * Stops auto-management of the Google API client, if one is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        if (apiClient != null) {
            // Cast needed because stopAutoManage takes a FragmentActivity.
            apiClient.stopAutoManage((FragmentActivity) this);
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }
    }

    /**
     * Called when activity comes to the foreground.
     * Sets the app locale to the language code from preferences,
     * fetches dynamic configurations/feature flags from backend,
     * updates cart/menu badges, and restores previously shown recent product sections.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Locale is re-applied on every resume, before the config fetch, so a language change
        // takes effect when returning.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        // A token that arrives while the home screen is shown is stored and subscribed here.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
        fetchConfigurations();
        CommonMethods.updateMenuBadges(appContext, optionsMenu, MainActivity.this);
        // The recent list is reloaded per recorded position, and each section is replaced in its
        // container with current data.
        for (int i = 0; i < recentProductSections.size(); i++) {
            ArrayList<Products> recentProductList = CommonMethods.getRecentProducts(this);
            if (recentProductList.size() > 0) {
                addHorizontalProductsSection(recentProductSections.get(i), recentProductHeading, recentProductList);
            }
        }
    }

    /**
     * Called when activity becomes visible to the user.
     * Checks if the network is connected (no-op currently).
     */
    @Override
    public void onStart() {
        super.onStart();
        if (CommonMethods.isNetworkConnected(appContext)) {

        }
    }

    /**
     * Handles touch screen motion events.
     * Delegates to super class.
     *
     * @param e Motion event instance.
     * @return super's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    /**
     * Called when the current window gains or loses focus.
     * Delegates to super class.
     *
     * @param hasFocus True if hasFocus, otherwise false.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Asynchronous task to load language texts into the local database
     * and update the language in the background thread.
     */
    public class LanguageLoadTask extends AsyncTask {

        String isoCode;
        Translated_texts[] translatedTexts;

        /**
         * Constructs the LanguageLoadTask with the given ISO code and translation data.
         *
         * @param iso_code ISO code of the language to be loaded.
         * @param mainTranslatedTexts Array of translated texts to be inserted into the database.
         */
        public LanguageLoadTask(String iso_code, Translated_texts[] mainTranslatedTexts) {
            this.isoCode = iso_code;
            this.translatedTexts = mainTranslatedTexts;
        }

        /**
         * Deletes any existing entry for the language and inserts the new translation data.
         *
         * @param params Not used; purely for Android background threading.
         * @return null, as UI/post-processing handled in onLanguagesLoaded().
         */
        protected String loadLanguageTexts(String... params) {
            // Deletes then inserts, so existing rows for this language are replaced rather than
            // duplicated.
            LanguageStore.deleteLanguage(appContext, isoCode);
            LanguageStore.insertTranslations(appContext, translatedTexts);
            return null;
        }

        /**
         * Called after loading language texts. Restarts the activity.
         *
         * @param result Not used.
         */
        protected void onLanguagesLoaded(String result) {
            // Restarting rebuilds the activity so the new texts are loaded.
            CommonMethods.restartActivity(MainActivity.this);
        }

        /**
         * Executes the text loading task in a background thread.
         *
         * @param params Objects as parameters; passed to loadLanguageTexts.
         * @return Result of loadLanguageTexts.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadLanguageTexts((String[]) params);
        }

        /**
         * Executes after background work is complete; triggers UI/restart actions.
         *
         * @param result Result of doInBackground.
         */
        @Override
        protected void onPostExecute(Object result) {
            onLanguagesLoaded((String) result);
        }
    }
}
