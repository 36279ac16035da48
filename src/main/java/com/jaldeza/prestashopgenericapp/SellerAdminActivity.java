/*
 * Shows the seller dashboard inside a WebView, opened by POSTing the session data, user email,
 * language and currency to a dashboard URL built in onCreate. SellerWebViewClient shows the
 * progress bar while a page loads and decides every navigation. URLs containing the seller
 * redirect path are blocked with a dialog whose OK posts the dashboard again. Phone, SMS, MMS and
 * mail links go to the system, and any other URL is loaded in the same WebView. The back key steps
 * through WebView history, while the toolbar's home arrow asks before returning to MainActivity.
 */
package com.jaldeza.prestashopgenericapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.AppPreferences;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class SellerAdminActivity extends AppCompatActivity {


    /* private variables declaration */
    private WebView webView;
    private CircularProgressBar progressBar;
    private String currentUrl = "";
    private Toolbar toolbar;
    private GlobalClass app;
    private Context context;
    private String title;
    /**
     * Built once in onCreate and reused by the navigation warning to post the same form again; it
     * stays empty when the device starts offline.
     */
    private String postData = "";
    /**
     * Built in onCreate from the store URL, the seller path and a static config value.
     */
    private String dashboardUrl = "";

    /* Private methods declaration*/
    private class SellerWebViewClient extends WebViewClient {

        /**
         * The progress bar is shown from onPageStarted until onPageFinished or a load error hides
         * it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so the WebView never navigates on its own; allowed URLs
            // are loaded explicitly through loadUrl.
            boolean ret = true;
            // The blocked-path check runs before the scheme checks, so a tel or mailto link that
            // contains the redirect path is also blocked.
            if (url.contains(AppConstants.sellerRedirectPath)) {
                showNavigationWarning();
                ret = true;
            } else {

                // This overload acts only below API 24; from 24 on, the WebResourceRequest
                // overload does the same work, so each URL is handled once.
                if (Build.VERSION.SDK_INT < 24) {
                    if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        // The URL is recorded before it is loaded.
                        currentUrl = url;
                        webView.loadUrl(url);
                    }
                }

            }
            return ret;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same rules as the String overload, reading the URL from the request; the version
            // check below keeps it inactive under API 24.
            boolean ret = true;
            if (request.getUrl().toString().contains(AppConstants.sellerRedirectPath)) {
                // As in the String overload, ret stays true here, so the blocked URL is consumed.
                showNavigationWarning();
            } else {

                {
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (request.getUrl().toString().startsWith("tel:")
                                || request.getUrl().toString().startsWith("sms:")
                                || request.getUrl().toString().startsWith("smsto:")
                                || request.getUrl().toString().startsWith("mailto:")
                                || request.getUrl().toString().startsWith("mms:")
                                || request.getUrl().toString().startsWith("mmsto:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                            startActivity(intent);
                        } else {
                            currentUrl = request.getUrl().toString();
                            webView.loadUrl(request.getUrl().toString());
                        }
                    }
                }
            }

            return ret;
        }


    }

    /**
     * Only Yes acts; No just closes the dialog and keeps the dashboard open.
     */
    private void showExitDialog() {
        new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_exit_seller_dashboard))
                .content(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_exit_seller_dashboard_warning))
                .positiveText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_yes))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(SellerAdminActivity.this, MainActivity.class);
                        startActivity(intent);

                        // finish removes the dashboard from the back stack, so Back from
                        // MainActivity does not return to it.
                        finish();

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

    private void setupToolbar(String title) {

        // The toolbar must be set as the action bar before getSupportActionBar is called, or the
        // calls below would have no action bar to configure.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        CommonMethods.applyViewBackgroundResource(getApplicationContext(), toolbar);

        //Making Transparent Status bar
        CommonMethods.applyTransparentStatusBar(toolbar, getWindow(), getResources());

    }

    /**
     * The dialog has only an OK button, and pressing it sends the user back to the dashboard with
     * the original POST data instead of the blocked page.
     */
    private void showNavigationWarning() {

        new MaterialDialog.Builder(this)
                .typeface(AppPreferences.getFontType(context).replace("fonts/", ""), AppPreferences.getFontType(context).replace("fonts/", ""))
                .title(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_seller_restricted_navigation))
                .content(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_seller_restricted_navigation_warning))
                .positiveText(CommonMethods.getLocalizedString(getApplicationContext(), R.string.app_text_text_okay))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Settings and both clients are applied again before the repost, matching
                        // the setup in onCreate.
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webView.setWebChromeClient(new WebChromeClient());
                        webView.setWebViewClient(new SellerWebViewClient());
                        webView.postUrl(dashboardUrl, postData.getBytes());

                    }
                })
                .show();
    }




    /* Android Built IN Methods */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethods.setAppLocale(SellerAdminActivity.this, AppPreferences.getLanguageCode(getApplicationContext()));
        setContentView(R.layout.activity_seller_admin);
        context = getApplicationContext();

        // The application context is the GlobalClass instance, which holds the session data used
        // in the POST body.
        app = (GlobalClass) context;
        title = CommonMethods.getLocalizedString(context, R.string.app_text_seller_dashboard);
        toolbar = (Toolbar) findViewById(R.id.toolbar_sellers_admin);
        setupToolbar(title);

        /* updating the background colour */
        findViewById(R.id.seller_admin_activity_top_main_layout).setBackgroundColor(Color.parseColor("#" + AppPreferences.getBackgroundColor(context)));

        dashboardUrl = AppPreferences.getViewStoreUrl(context) + AppConstants.sellerUrl + CommonMethods.getStaticConfigValue(context);
        // When offline, webView and progressBar are never bound; onKeyDown checks webView for null
        // for this reason.
        if (!CommonMethods.isNetworkConnected(context)) {
            CommonMethods.openNoInternet(this);

        } else {
            // POST body of form fields that begins with "&"; the session data and email are
            // URL encoded so that reserved characters in them do not break the field split.
            postData = "&request_type=kb_mobile_app&session_data=" + Uri.encode(app.getSessionData()) + "&email=" + Uri.encode(CommonMethods.getUserEmail(context)) + "&iso_code=" + AppPreferences.getLanguageCode(context) + "&id_currency=" + AppPreferences.getCurrencyId(context);
            webView = (WebView) findViewById(R.id.webview_seller_admin);
            progressBar = (CircularProgressBar) findViewById(R.id.progress_bar_seller_admin);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new SellerWebViewClient());
            webView.postUrl(dashboardUrl, postData.getBytes());
        }

    }

    /**
     * Returning true without inflating anything leaves the toolbar with no option items, only the
     * home arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret_val;
        // Back goes one page back in WebView history while there is one; otherwise the default key
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            ret_val = true;
        } else {
            ret_val = super.onKeyDown(keyCode, event);
        }
        return ret_val;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean a;
        switch (item.getItemId()) {
            // The up arrow enabled in setupToolbar opens the exit confirmation instead of
            // navigating up directly.
            case android.R.id.home:
                showExitDialog();
                a = true;
                break;

            default:
                a = super.onOptionsItemSelected(item);

        }
        return a;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on each resume, as in onCreate.
        CommonMethods.setAppLocale(SellerAdminActivity.this, AppPreferences.getLanguageCode(getApplicationContext()));
    }
}
