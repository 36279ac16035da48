/*
 * Runs the payment step of checkout inside a WebView. It POSTs the shipping address id, session
 * data, email, order message, language, currency and shipping parameters as a form body to the
 * store's payment route, then watches navigations for marker substrings that signal success or
 * error. Success can come from a redirect, or from the order-status check run when the user
 * confirms cancelling; either way the cart is cleared and the main screen or order history opens,
 * depending on login state. Once the orderSuccess flag is set, showProgress stops building loading
 * dialogs. Back and Up both go through the cancel dialog instead of closing directly.
 */
package com.jaldeza.prestashopgenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;
import com.jaldeza.prestashopgenericapp.network.VolleyClient;

import java.util.HashMap;

import org.json.JSONObject;

public class MakePaymentActivity extends Activity {
    ProgressBar progressBar;
    WebView webView;

    /**
     * These stay empty when the launching intent lacks the key, and are then concatenated into the
     * POST body as empty values.
     */
    String shippingAddressId = "";
    String shippingParams = "";
    String orderMessage = "";

    Context context;
    GlobalClass globalClass;

    LinearLayout parentLayout;
    /**
     * Set to true only on a confirmed order, from a success redirect or a "success" status;
     * showProgress reads it to suppress further dialogs.
     */
    private boolean orderSuccess = false;
    // Progress Dialog
    MaterialDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; leaving goes through the confirmation dialog
        // and the server-side order check.
        showCancelDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty; the Up button is
        // handled in onOptionsItemSelected.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_make_payment);

        context = getApplicationContext();
        // The cast requires the application object to be a GlobalClass, otherwise it throws
        // ClassCastException.
        globalClass = (GlobalClass) context;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(AppConstants.keyShippingAddressId)) {
                shippingAddressId = b.getString(AppConstants.keyShippingAddressId);
            }
            if (b.containsKey(AppConstants.keyPpShippings)) {
                shippingParams = b.getString(AppConstants.keyPpShippings);
            }
            if (b.containsKey(AppConstants.keyOrderMessage)) {
                orderMessage = b.getString(AppConstants.keyOrderMessage);
            }
        }

        // Bottom Navigation Bar
        View bottomNavigationView = findViewById(R.id.bottom_navigation_view_make_payment_activity);
        CommonMethods.inflateBottomNavigation(MakePaymentActivity.this, (ViewGroup) bottomNavigationView, "Others");
        CommonMethods.applyBottomPadding(MakePaymentActivity.this, R.id.bottom_navigation_view_make_payment_activity, new int[]{R.id.linearLayoutParentView});

        // When offline, the no-internet screen opens and none of the views below are set up, so
        // webView and progressBar stay null for this instance.
        if (!CommonMethods.isNetworkConnected(getApplicationContext())) {
            // No internet connection
            CommonMethods.openNoInternet(MakePaymentActivity.this);
        } else {
            ActionBar actionBar = getActionBar();

            CommonMethods.setupActionBarWithTitle(actionBar, this, CommonMethods.getLocalizedString(context, R.string.app_text_make_payment));
            CommonMethods.applyActionBarColor(context, actionBar);

            // View Initializations
            parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParentView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            webView = (WebView) findViewById(R.id.webViewMakePayment);

            // User-entered values are encoded so they cannot add or override form fields
            String hitUrl = "id_shipping_address=" + shippingAddressId + "&session_data=" + globalClass.getSessionData() + "&email=" + Uri.encode(CommonMethods.getUserEmail(context)) +
                    "&order_message=" + Uri.encode(orderMessage) + "&iso_code=" + AppPreferences.getLanguageCode(context) + "&id_currency=" + AppPreferences.getCurrencyId(context) + "&pp_shippings=" + shippingParams;


            // Cookie acceptance is switched on globally so pages loaded in this WebView can set
            // and send cookies during the payment flow.
            CookieManager.getInstance().setAcceptCookie(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocusFromTouch();
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.setWebChromeClient(new WebChromeClient());
            String postUrl = AppPreferences.getViewStoreUrl(context) + AppConstants.paymentUrl + CommonMethods.getStaticConfigValue(context);
            // postUrl sends hitUrl's bytes as a form-encoded POST body. Android's default charset
            // is UTF-8, which matches the encoding set above. The load starts asynchronously, so
            // the WebViewClient installed a few lines later still receives this page's callbacks.
            webView.postUrl(postUrl, hitUrl.getBytes());

            // onPageStarted calls showProgress again for each navigation; showProgress first
            // dismisses the previous dialog, so dialogs never stack.
            showProgress();
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The pending preference is cleared before the handoff, so a later finish of
                    // the same URL does not trigger the Klarna handling a second time.
                    if (url.contains("klarna_supercheckout=1") && AppPreferences.isKlarnaCheckoutPending(context)) {
                        AppPreferences.setKlarnaCheckoutPending(context, false);
                        CommonMethods.handleKlarnaCheckout(MakePaymentActivity.this);
                    }

                    hideProgress();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Show progress
                    showProgress();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Order of tests matters: "kbmobileappredirecterror" contains
                    // "kbmobileappredirect". For example, a URL ending in kbmobileappredirecterror
                    // fails this test because of the exclusion and falls to the error branch.
                    if (url.contains("kbmobileappredirect") && !url.contains("kbmobileappredirecterror")) {
                        orderSuccess = true;
                        navigateAfterOrder();
                    } else if (url.contains("kbmobileappredirecterror")) {
                        // The toast uses the application context, so it still appears after this
                        // activity has finished.
                        MakePaymentActivity.this.finish();
                        Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_process_payment_problem),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other URL is loaded explicitly in this same WebView, so navigation
                        // never leaves for an external browser.
                        view.loadUrl(url);
                    }
                    return false;
                }

            });
        }
    }

    // Cancel Order Action Dialog
    private void showCancelDialog() {
        // Both typeface arguments are the stored font path with its "fonts/" prefix removed, e.g.
        // "fonts/Roboto.ttf" becomes "Roboto.ttf".
        new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_cancel_transaction))
                .content(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_middle_of_payment))
                .positiveText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_yes))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // "Yes" does not close the screen outright; it asks the server whether the
                        // order was placed. A payment that completed just before cancelling
                        // therefore still ends in the success navigation.
                        checkOrderPlaced();
                    }
                })
                .negativeText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_no))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .show();
    }

    private void checkOrderPlaced() {
        String checkOrderUrl = AppPreferences.getViewStoreUrl(context) + AppConstants.routeCheckOrderStatus + CommonMethods.getStaticConfigValue(context);
        showProgress();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Session data is the only parameter sent, so the server must identify the cart from it
        // alone.
        hashMap.put("session_data", globalClass.getSessionData());

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.routeCheckOrderStatus)
                .setMessage("MakePaymentActivity.java - checkCartOrderPlaced - Check whether the order is placed")
                .setHeaderParams(null)
                .setParams(hashMap)
                .setVolleyCallback(new VolleyClient.VolleyCallback() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // On a network failure only the dialog goes away; the user stays on the
                        // payment page and can press Back again to retry the check.
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String Response_Data) {
                        handleCheckResponse(Response_Data);
                    }
                });

        VolleyClient.getInstance(context).sendRequest(networkModel);
    }

    private void handleCheckResponse(String Response_Data) {
        hideProgress();
        try {
            JSONObject jsonObject = new JSONObject(Response_Data);
            // getString throws JSONException when the key is missing; the catch below then
            // finishes the screen.
            String installModule = jsonObject.getString("install_module");

            // A non-empty install_module means a warning dialog is shown and the status is not
            // examined; the activity stays open.
            if (!installModule.toString().trim().isEmpty()) {
                CommonMethods.showWarningDialog(MakePaymentActivity.this, installModule.toString().trim());
            } else {
                String status = jsonObject.getString("status");
                // The message value is unused, but reading it makes a response without "message"
                // fail into the catch block.
                jsonObject.getString("message");

                // Status is compared case-insensitively. "SUCCESS" navigates to the order screens,
                // "failure" closes silently, and any other value closes with a generic error
                // toast.
                if (status.equalsIgnoreCase("success")) {
                    orderSuccess = true;
                    navigateAfterOrder();
                } else if (status.equalsIgnoreCase("failure")) {
                    MakePaymentActivity.this.finish();
                } else {
                    MakePaymentActivity.this.finish();
                    Toast.makeText(context, CommonMethods.getLocalizedString(context, R.string.app_text_msg_went_wrong),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any parse or handling error closes the payment screen before the exception is
            // reported through handleException.
            MakePaymentActivity.this.finish();
            CommonMethods.handleException(MakePaymentActivity.this, e);
        }
    }

    private void navigateAfterOrder() {
        // A guest who is not logged in is sent to MainActivity; everyone else goes to order
        // history. Both branches clear the cart, show the same toast and pass orderPlaced=success.
        if (!globalClass.isLoggedIn() && globalClass.isGuestLogin()) {
            // Notifications are not configured and this is the first run: go to the Home Page
            CommonMethods.clearCartData(context, globalClass, false);
            Toast.makeText(context, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_order_placed_email),
                    Toast.LENGTH_SHORT).show();

            Intent openOrderHistory = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderPlaced", "success");
            openOrderHistory.putExtras(bundle);
            startActivity(openOrderHistory);
        } else {
            CommonMethods.clearCartData(context, globalClass, false);
            Toast.makeText(context, CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_msg_order_placed_email),
                    Toast.LENGTH_SHORT).show();

            Intent openOrderHistory = new Intent(context, OrderHistoryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("orderPlaced", "success");
            openOrderHistory.putExtras(bundle);
            startActivity(openOrderHistory);
        }
    }

    // Show loading indicator until the request is processed
    public void showProgress() {
        // The current dialog is dismissed before a new one is built, so repeated page starts
        // replace the dialog instead of stacking it.
        hideProgress();
        // After a confirmed order no new dialog is built, so no loading dialog appears over the
        // navigation away.
        if (!orderSuccess) {
            progressDialog = new MaterialDialog.Builder(this)
                    .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                    .title(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_wait))
                    .content(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_loading))
                    .progress(true, 0)
                    .build();

            // Showing a dialog on an activity that is finishing can fail with a window token
            // error, so the show is skipped in that case.
            if (!MakePaymentActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgress() {
        // progressDialog is null until the first showProgress call, so this guard covers hides
        // that arrive before any dialog exists.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing on destroy keeps a still-visible dialog from outliving its activity window.
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up is routed to the same cancel confirmation as Back.
        if (id == android.R.id.home) {//Respond to the action bar's Up/Home button
            showCancelDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides the dialog; the next page start creates a new one if the order has not
        // succeeded.
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is re-applied on every resume, so a language change made on another screen
        // takes effect here.
        CommonMethods.setAppLocale(this, AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
